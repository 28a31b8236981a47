/*
 * Exercises the game shell's Java entry points as the Lua game calls MyPlatform and AppUtils,
 * inside a Robolectric AppActivity. Lua callbacks are registered with Cocos2dxLuaJavaBridge
 * through fn, and each value delivered is appended to lua as "name:value". Tests assert on that
 * list and on whether a handle is still registered, which shows whether Java released it after
 * answering. Much of the work finishes on the main looper or on other threads, so tests call
 * Host.idle for queued main-thread work and Host.await to poll for background results.
 * Host.restart runs before and after each test so no state carries over.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.dalrerio.mixsdk.sdk.EagleSDK;
import com.jallalin.JALLALIN;
import com.getui.push.CustomIntentService;
import com.jallalin.action.webview.HDWebViewWindow;
import com.jedigames.jedidata.JediData;
import com.ralnerex.plugins.coludladder.config.Config;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.StandInServer;

/** The game shell's jobs, called as the Lua game calls MyPlatform and AppUtils; Lua is played by the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * A CopyOnWriteArrayList because callbacks can append from background threads while a test
     * reads it.
     */
    private final List<String> lua = new CopyOnWriteArrayList<String>();
    private AppActivity activity;
    /**
     * The port StandInServer.start returns, used to build the update download URL.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        port = StandInServer.start();
        // A static setting, written before the activity starts so startup code reads the lowered
        // value.
        Config.RepeatConfig.MAX_SLEEP_TIME = 100;
        Host.restart();
        // Registered before the activity exists so an SDK logout can reach it; it records
        // "switchAccount:" plus the value.
        Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("switchAccount", v -> lua.add("switchAccount:" + v));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Host.idle();
    }

    @After
    public void tearDown() throws Exception {
        Host.restart();
    }

    /** A Lua function handed to Java: what reaches it is kept as "name:value". */
    private int fn(String name) {
        // Returns the handle Java later passes back to answer Lua.
        return Cocos2dxLuaJavaBridge.registerLuaFunction(v -> lua.add(name + ":" + v));
    }

    private JSONObject login() throws Exception {
        // PlatformLogin opens the login window, and Host.signIn signs in there as a fresh player.
        MyPlatform.PlatformLogin(fn("login"));
        Host.idle();
        JSONObject user = Host.signIn(Host.window(), "p" + System.nanoTime());
        String expected = "login:success|" + user.getString("gameuserid") + "|" + user.getString("access_token") + "|1";
        // The answer "success|gameuserid|access_token|1" can arrive from a background thread, so
        // the test waits before asserting.
        Host.await(() -> lua.contains(expected));
        assertTrue(lua.toString(), lua.contains(expected));
        return user;
    }

    private static void click(int button) {
        // Presses the button on the newest alert dialog, then idles so the click handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void startInitialisesTheSdkAndTellsJediDataThePlatformAndChannel() {
        boolean inited = false;
        // Init counts as done when any EagleSDK log line is the init-success message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EagleSDK")) {
            inited |= item.msg.equals("onResult 1 初始化成功");
        }
        assertTrue(inited);
        assertEquals("CN-p16", JediData.region);
        assertEquals("hodo|haodong1", JediData.channel);
        assertFalse(TalkingData.APP_ID.isEmpty());
        // No login page until Lua calls PlatformLogin.
        assertNull("no login page before Lua asks", Host.window());
        assertTrue(lua.isEmpty());
    }

    @Test
    public void loginGivesLuaTheVerifiedUserAndASecondLoginReleasesTheFirstHandle() throws Exception {
        int first = fn("first");
        // A first login whose handle the second login releases without ever calling it.
        MyPlatform.PlatformLogin(first);
        Host.idle();
        assertTrue(Host.url(Host.window()).endsWith("hodo_temp//login.html"));
        login();
        assertFalse(Cocos2dxLuaJavaBridge.isRegistered(first));
        assertFalse(lua.toString(), lua.toString().contains("first:"));
    }

    @Test
    public void payOpensTheOrderPageAndItsOutcomeReachesLuaAndAnEmptyOrderIdFails() throws Exception {
        login();
        // Each pair is the page's message and the word Lua receives; "failure" becomes "fail".
        String[][] outcomes = {{"success", "success"}, {"failure", "fail"}, {"cancel", "cancel"}};
        for (String[] outcome : outcomes) {
            // The order JSON becomes the page's Name, Description, Amount, Code and Player, with
            // price 6 turned into "6.0".
            MyPlatform.PlatformPay("{\"order_id\":\"o-" + outcome[0] + "\",\"price\":6,\"product_name\":\"gem\","
                    + "\"product_desc\":\"60 gems\",\"server_name\":\"S1\",\"role_name\":\"Hero\"}", fn("pay"));
            Host.idle();
            HDWebViewWindow order = Host.window();
            assertTrue(Host.url(order).endsWith("hodo_temp//order.html"));
            JSONObject info = new JSONObject(Host.page(order).getParams());
            assertEquals("gem|60 gems|6.0|o-" + outcome[0] + "|Hero", info.getString("Name") + "|"
                    + info.getString("Description") + "|" + info.getString("Amount") + "|" + info.getString("Code")
                    + "|" + info.getString("Player"));
            // Plays the page's finish with this round's message.
            Host.page(order).result(new JSONObject().put("message", outcome[0]).put("code", info.getString("Code"))
                    .put("amount", info.getString("Amount")).toString());
            Host.idle();
            assertEquals("pay:" + outcome[1], lua.get(lua.size() - 1));
        }
        // An empty order_id fails to Lua at once and opens no order page.
        MyPlatform.PlatformPay("{\"order_id\":\"\",\"price\":6}", fn("empty"));
        Host.idle();
        assertEquals("empty:fail", lua.get(lua.size() - 1));
        assertNull("no order page", Host.window());
    }

    @Test
    public void exitAsksAndYesFinishesTheActivity() {
        MyPlatform.PlatformExitGame(fn("exit"));
        Host.idle();
        assertEquals("确定退出游戏吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Negative keeps the game running; a new exit dialog then gets the positive button, which
        // finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        MyPlatform.PlatformExitGame(fn("exit"));
        Host.idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createEnterAndLevelUpReachTheServerAndAnalyticsAndBadJsonIsCaught() throws Exception {
        JSONObject user = login();
        String token = user.getString("access_token");
        // One create call, two identical submits, a level-up, then bad JSON and JSON lacking most
        // fields, which must be caught without throwing.
        MyPlatform.PlatformNeedSubUinfoCreateRole("");
        MyPlatform.PlatformSubmitUinfo("{\"server_id\":3,\"uid\":77,\"user_ulv\":1,\"user_name\":\"Hero\"}");
        MyPlatform.PlatformSubmitUinfo("{\"server_id\":3,\"uid\":77,\"user_ulv\":1,\"user_name\":\"Hero\"}");
        MyPlatform.PlatformSubmitUinfo("{\"server_id\":3,\"uid\":77,\"user_ulv\":2,\"user_name\":\"Hero\"}");
        MyPlatform.PlatformSubmitUinfo("not json");
        MyPlatform.PlatformSubmitUinfo("{\"server_id\":3}");
        Set<String> routes = new HashSet<String>();
        List<Integer> events = new ArrayList<Integer>();
        // Recomputed from scratch on each poll, because reports and analytics records arrive over
        // time.
        Host.await(() -> {
            routes.clear();
            events.clear();
            for (java.util.Map<String, String> report : StandInServer.roleReports) {
                if (token.equals(report.get("access_token")) && "77".equals(report.get("player_id"))) {
                    routes.add(report.get("route"));
                }
            }
            for (JSONObject record : StandInServer.analyticsRecords()) {
                JSONObject data = record.optJSONObject("data");
                // Only events for this user, leaving out event 5.
                if ("event".equals(record.optString("what")) && user.optString("gameuserid").equals(data.optString("userid"))
                        && data.optInt("event") != 5) {
                    events.add(data.optInt("event"));
                }
            }
            // Waits until four routes and three events are in: create, login, rename, levelup and
            // events 2, 3, 4 in order.
            return routes.size() == 4 && events.size() == 3;
        });
        assertEquals(Set.of("create", "login", "rename", "levelup"), routes);
        assertEquals(List.of(2, 3, 4), events);
    }

    @Test
    public void sdkLogoutCallsLuaSwitchAccountThenTheLoginPageAndPlatformLogoutAnswersAtOnce() {
        // UserCenter opens a page whose "logout" result calls switchAccount with an empty value
        // and then opens login.html.
        JALLALIN.UserCenter(json -> { });
        Host.idle();
        Host.page(Host.window()).result("{\"message\":\"logout\"}");
        Host.idle();
        assertEquals(List.of("switchAccount:"), lua);
        assertTrue(Host.url(Host.window()).endsWith("hodo_temp//login.html"));

        int logout = fn("logout");
        // PlatformLogout answers synchronously, with no idle, and releases its handle.
        MyPlatform.PlatformLogout(logout);
        assertEquals("logout:", lua.get(1));
        assertFalse(Cocos2dxLuaJavaBridge.isRegistered(logout));
    }

    @Test
    public void updateDownloadsWithProgressChecksTheMd5AndStartsTheInstall() throws Exception {
        byte[] apk = Files.readAllBytes(new File("stubs/data/update.apk").toPath());
        // MD5 as 32 lowercase hex digits; %032x keeps leading zeros that BigInteger's value would
        // drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        String url = "http://localhost:" + port + "/update.apk";
        File kept = new File(activity.getFilesDir(), "mj.apk");
        assertTrue(kept.createNewFile()); // a package left from before: no update removes it
        AppUpdate.callNoUpdate();
        assertFalse(kept.exists());
        assertTrue(kept.mkdir()); // where the package goes: it can't be written
        // The negative button starts the download; writing fails, so the progress dialog closes
        // and a failure toast shows.
        AppUtils.callUpdate(url, 0, md5, fn("continue"));
        Host.idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        ProgressDialog broken = AppUpdate.pBar;
        Host.await(() -> !broken.isShowing() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载失败，请检查网络重新下载", ShadowToast.getTextOfLatestToast());
        assertTrue(kept.delete());
        // Clears the toast so the next wait sees only the next toast.
        ShadowToast.reset();

        // With a wrong checksum the dialog gives the size in bytes, and after the download the
        // same failure toast shows and no install starts.
        AppUtils.callUpdate(url, 0, "0123456789abcdef0123456789abcdef", fn("continue"));
        Host.idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("新版本大小" + apk.length + "B,"));
        click(DialogInterface.BUTTON_NEGATIVE);
        Host.await(() -> "下载失败，请检查网络重新下载".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败，请检查网络重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the right checksum the activity finishes and an install intent with the package
        // MIME type points at a file holding the same bytes.
        AppUtils.callUpdate(url, 0, md5, fn("continue"));
        Host.idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        ProgressDialog bar = AppUpdate.pBar;
        Host.await(() -> activity.isFinishing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The progress bar ends at the byte count, so progress is measured in bytes.
        assertEquals(apk.length, bar.getProgress());
        // The update path never answers Lua.
        assertTrue(lua.isEmpty());
    }

    @Test
    public void updateCancelCallsLuaToContinueOrWithForceFinishes() throws Exception {
        String url = "http://localhost:" + port + "/update.apk";
        int proceed = fn("continue");
        // The positive button cancels: with force 0 Lua is told to continue and its handle is
        // released.
        AppUtils.callUpdate(url, 0, "", proceed);
        Host.idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("continue:"), lua);
        assertFalse(Cocos2dxLuaJavaBridge.isRegistered(proceed));
        assertFalse(activity.isFinishing());

        // With force 1, cancelling finishes the activity and Lua gets nothing more, so lua still
        // has one entry.
        AppUtils.callUpdate(url, 1, "", fn("continue"));
        Host.idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(1, lua.size());
    }

    @Test
    public void infoCallsAnswerFromTheDeviceAndTheBuild() throws Exception {
        assertEquals("1.0|com.evmeto.hodo|" + Locale.getDefault().getCountry(), AppUtils.getAppVersionName() + "|"
                + AppUtils.getPackageName() + "|" + AppUtils.getPlayerArea());
        // 2 with Robolectric's default active network, 0 once it is set to null.
        assertEquals(2, AppUtils.getNetState());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(0, AppUtils.getNetState());
        // 36 characters, the length of a hyphenated UUID string; both classes return the same one.
        assertEquals(36, MyPlatform.getDeviceUUID().length());
        assertEquals(AppUtils.getDeviceUUID(), MyPlatform.getDeviceUUID());
        assertFalse(AppUtils.getDeviceIMEI().isEmpty());
        JSONObject device = new JSONObject(AppUtils.getDeviceInfo(activity));
        assertFalse(device.getString("device_id").isEmpty());
        assertEquals("", AppUtils.getDeviceAAID());
        assertEquals("1001", AppUtils.getServerData(activity, "HDAppId"));
        assertEquals("haodong1|hodo", MyPlatform.PlatformGetChannel() + "|" + MyPlatform.PlatformGetName());
        // The five flags in order: user center 0, the other four 1.
        assertEquals("0 1 1 1 1", MyPlatform.PlatformIsNeedShowUserCenter() + " " + MyPlatform.PlatformIsNeedPlatformExit()
                + " " + MyPlatform.PlatformIsNeedExitReLogin() + " " + MyPlatform.PlatformIsNeedSubmitUinfo() + " "
                + MyPlatform.PlatformIsNeedSubUinfoCreateRole());
    }

    @Test
    public void clipTextRoundTripsAndAnEmptyClipboardGivesEmptyText() {
        int empty = fn("empty");
        // An empty clipboard still answers Lua, with "empty:", and releases the handle.
        activity.getSystemService(ClipboardManager.class).clearPrimaryClip();
        AppUtils.getClipText(empty);
        Host.idle();
        assertFalse(Cocos2dxLuaJavaBridge.isRegistered(empty));

        AppUtils.setClipText("邀请码 42");
        AppUtils.getClipText(fn("clip"));
        Host.idle();
        assertEquals(List.of("empty:", "clip:邀请码 42"), lua);
    }

    @Test
    public void openUrlSendsAViewIntentAndOpenUrlInAppLoadsItInWebViewActivity() {
        AppUtils.openUrl("http://www.example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com/news", view.getAction() + " " + view.getDataString());

        AppUtils.openUrlInApp("http://www.example.com/help");
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, inApp).setup().get();
        WebView view2 = web.findViewById(com.evmeto.hodo.R.id.my_webview);
        assertEquals("http://www.example.com/help", shadowOf(view2).getLastLoadedUrl());
    }

    @Test
    public void rateAppButtonsGiveLuaCloseYesWithTheStoreOrFeedback() {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // Six rounds: three with rateApp's own title, three with rateApp2's texts; round i presses
        // button i % 3.
        for (int i = 0; i < 6; i++) {
            if (i < 3) {
                AppUtils.rateApp(fn("rate"));
            } else {
                AppUtils.rateApp2("Rate", "Like it?", "Later", "Five stars", "Complain", fn("rate"));
            }
            Host.idle();
            assertEquals(i < 3 ? "你真厉害" : "Rate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            click(buttons[i % 3]);
            // substring(5) drops the "rate:" prefix; positive gives close, negative yes, neutral
            // feedback.
            assertEquals(List.of("close", "yes", "feedback").get(i % 3), lua.get(i).substring(5));
            Intent store = shadowOf(activity).getNextStartedActivity();
            // Only the negative button opens the store page for this package.
            assertEquals(i % 3 == 1, store != null && store.getDataString().contains("id=com.evmeto.hodo"));
        }
    }

    @Test
    public void pushClientIdReachesMyPlatformAndJediData() throws Exception {
        // Starting the push service with a clientid extra should hand that id to MyPlatform and
        // JediData.pushId.
        Intent intent = new Intent(activity, CustomIntentService.class).putExtra("clientid", "cid-42");
        Robolectric.buildService(CustomIntentService.class, intent).create().startCommand(0, 1);
        Host.await(() -> "cid-42".equals(MyPlatform.getNotificationDeviceId()));
        assertEquals("cid-42|cid-42", MyPlatform.getNotificationDeviceId() + "|" + JediData.pushId);
    }
}
