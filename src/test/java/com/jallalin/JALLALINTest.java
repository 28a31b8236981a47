/*
 * Robolectric tests for JALLALIN, which opens its login, order and user-centre pages in
 * HDWebViewWindow windows, runs page actions by name, keeps app values and reports to
 * StandInServer and TrackingIO. Every SDKListener answer is kept in answers, and most tests read
 * the last one. TrackingIO.events is cleared before each test and holds text such as "register|"
 * followed by an ID. setUp starts the server, builds an activity and runs JALLALIN.init, whose
 * first answer is success. Pages are played through stubs.Host: page(window).action calls an
 * action with a JSON array of arguments and a JavaScript callback name, and result hands the
 * page's result back.
 */
package com.jallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.Host.await;
import static stubs.Host.idle;
import static stubs.Host.page;
import static stubs.Host.signIn;
import static stubs.Host.url;
import static stubs.Host.webView;
import static stubs.Host.window;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.jallalin.action.webview.HDWebViewWindow;
import com.jallalin.utils.AppUtils;
import com.jallalin.utils.Cache;
import com.jallalin.utils.UtilsManager;
import com.reyun.sdk.TrackingIO;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JALLALINTest {
    private final List<JSONObject> answers = new ArrayList<JSONObject>();
    /**
     * A method reference, so each answer object is added in order.
     */
    private final SDKListener listener = answers::add;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The events list is static and outlives each test, so it is emptied here.
        TrackingIO.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JALLALIN.init(activity, listener);
        idle();
    }

    @Test
    public void initUnpacksTheAssetsTemplate() throws Exception {
        assertEquals("success", answers.get(0).getString("message"));
        // Init has unpacked the template into the cache directory and set the Template value to
        // hodo_temp.
        assertTrue(new File(templateDir(), "login.html").isFile());
        assertEquals("hodo_temp", JALLALIN.entity.getAppValue("Template"));
    }

    @Test
    public void pageRunsActionsByNameOpensChildWindowsAndCloses() throws Exception {
        JALLALIN.Login(listener);
        idle();
        HDWebViewWindow login = window();
        page(login).action("GetAppValue", "[\"Template\"]", "show");
        idle();
        // The callback name wraps the answer, so show is called with an object whose "v" is the
        // value.
        assertEquals("show({\"v\":\"hodo_temp\"})", shadowOf(webView(login)).getLastEvaluatedJavascript());
        // An argument that is not JSON makes CreateRole call the given callback with null and an
        // error string.
        page(login).action("CreateRole", "[\"not json\"]", "failed");
        idle();
        assertTrue(shadowOf(webView(login)).getLastEvaluatedJavascript().startsWith("failed(null, \""));

        page(login).action("OpenWindow", "[\"Child\", \"cache://hodo_temp/order.html\", \"{\\\"Name\\\":\\\"gem\\\"}\"]", "");
        idle();
        HDWebViewWindow child = window();
        assertTrue(shadowOf(webView(child)).getLastLoadedUrl().endsWith("hodo_temp//order.html"));
        assertEquals("gem", new JSONObject(page(child).getParams()).getString("Name"));
        // Close shuts only the child window; the login window stays open and the callback gets an
        // empty object.
        page(child).action("Close", "[]", "closed");
        idle();
        assertFalse(child.isShowing());
        assertTrue(login.isShowing());
        assertEquals("closed({})", shadowOf(webView(child)).getLastEvaluatedJavascript());
    }

    @Test
    public void loginSignsInOnThePageSavesTheAccountAndReportsRegisterThenLogin() throws Exception {
        String user = "player" + System.nanoTime();
        JALLALIN.Login(listener);
        idle();
        // The first sign-in of a new user gives success with channel 2001, saves the token in
        // INIT_PARAMS, and adds a register event with the user ID.
        JSONObject first = playLogin(user);
        assertEquals("success", first.getString("message"));
        assertEquals("2001", first.getString("HDChannelId"));
        assertTrue(AppUtils.getConfig("INIT_PARAMS", "{}", "SDK_").contains(first.getString("access_token")));
        assertEquals("register|" + first.getString("gameuserid"), last(TrackingIO.events));

        // The same user signing in again keeps the user ID and is reported as login, with nothing
        // after the bar.
        JALLALIN.Login(listener);
        idle();
        JSONObject again = playLogin(user);
        assertEquals(first.getString("gameuserid"), again.getString("gameuserid"));
        assertEquals("login|", last(TrackingIO.events));
    }

    @Test
    public void loginWithNoLocalTemplateFetchesTheSettingAndDownloadsTheTemplate() throws Exception {
        // With both the Template value and the cache gone, Login has to fetch the setting and
        // download the template before it opens login.html.
        JALLALIN.entity.removeAppValue("Template");
        Cache.removeCache("hodo_temp");
        assertFalse(templateDir().exists());
        JALLALIN.Login(listener);
        await(() -> window() != null && url(window()) != null);
        assertTrue(url(window()).endsWith("hodo_temp//login.html"));
        assertTrue(new File(templateDir(), "login.html").isFile());
        // The AppName value is set during the fetch.
        assertEquals("Hodo", JALLALIN.entity.getAppValue("AppName"));
    }

    @Test
    public void loginForAGameTheSettingServerDoesNotKnowAnswersItsMessage() throws Exception {
        // App ID 9999 is unknown to the setting server, so Login answers with the server's message
        // and opens no window.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("HDAppId", "9999");
        JALLALIN.entity.removeAppValue("Template");
        JALLALIN.Login(listener);
        // Two answers: the success from init and then the failure.
        await(() -> answers.size() == 2);
        assertEquals("unknown game", last(answers).getString("Message"));
        assertNull(window());
    }

    @Test
    public void aTemplateDownloadThatBreaksOffClosesTheWindowAndTheWaitingDialog() throws Exception {
        // Builds a zip with a single 4096-byte entry, hodo_temp/login.html, to be served cut
        // short.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("hodo_temp/login.html"));
        out.write(new byte[4096]);
        out.close();
        byte[] cut = Arrays.copyOf(zip.toByteArray(), 60); // ends inside login.html's data
        // A local HTTP server on a free port returns the cut zip for every path, and setting
        // http.proxyPort to its port sends the download there.
        HttpServer cache = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cache.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, cut.length);
            exchange.getResponseBody().write(cut);
            exchange.close();
        });
        cache.start();
        System.setProperty("http.proxyPort", String.valueOf(cache.getAddress().getPort()));
        // The finally stops this server and starts StandInServer again even if the wait fails, so
        // later tests find it running.
        try {
            Cache.removeCache("hodo_temp");
            JALLALIN.Login(listener);
            await(() -> answers.size() == 2);
        } finally {
            cache.stop(0);
            StandInServer.start();
        }
        // The broken download gives an empty answer and leaves no dialog showing.
        assertEquals("{}", last(answers).toString());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void changeAccountDropsTheTokenAndOpensTheLoginPageAgainAlsoAfterFetchingTheSetting() throws Exception {
        JALLALIN.Login(listener);
        idle();
        playLogin("first" + System.nanoTime());
        // ChangeAccount drops the stored token at once and opens login.html again.
        JALLALIN.ChangeAccount(listener);
        idle();
        assertNull(JALLALIN.entity.getAppValue("access_token"));
        JSONObject other = playLogin("second" + System.nanoTime());
        assertEquals("success", other.getString("message"));
        assertEquals(other.getString("gameuserid"), JALLALIN.entity.getAppValue("gameuserid"));
        assertEquals(other.getString("access_token"), JALLALIN.entity.getAppValue("access_token"));

        // Removing Template makes the second ChangeAccount fetch the setting first; it must still
        // end on login.html with Template restored.
        JALLALIN.entity.removeAppValue("Template");
        HDWebViewWindow before = window();
        JALLALIN.ChangeAccount(listener);
        // Waits for a window other than the earlier one, with an address loaded.
        await(() -> window() != before && url(window()) != null);
        assertTrue(url(window()).endsWith("hodo_temp//login.html"));
        assertEquals("hodo_temp", JALLALIN.entity.getAppValue("Template"));
    }

    @Test
    public void logoutFromTheUserCentreDropsTheToken() throws Exception {
        JALLALIN.Login(listener);
        idle();
        playLogin("leaving" + System.nanoTime());
        // Registers the listener for logout before the user centre opens.
        JALLALIN.LogoutListener(listener);
        JALLALIN.UserCenter(listener);
        idle();
        page(window()).result("{\"message\":\"logout\"}");
        idle();
        // The logout answer is the second to last entry.
        assertEquals("logout", answers.get(answers.size() - 2).getString("message"));
        assertNull(JALLALIN.entity.getAppValue("access_token"));
    }

    @Test
    public void exitAnswersExitAndTellsTrackingIO() throws Exception {
        JALLALIN.Exit(listener);
        // Exit answers at once, with no idle call, and is recorded in TrackingIO as exit.
        assertEquals("exit", last(answers).getString("message"));
        assertEquals("exit", last(TrackingIO.events));
    }

    @Test
    public void userCenterShowsTheAccountAndCloses() throws Exception {
        String user = "centre" + System.nanoTime();
        JALLALIN.Login(listener);
        idle();
        playLogin(user);
        JALLALIN.UserCenter(listener);
        idle();
        HDWebViewWindow centre = window();
        assertTrue(url(centre).endsWith("hodo_temp//usercenter.html"));
        // The page reads the stored username through GetAppValue.
        page(centre).action("GetAppValue", "[\"username\"]", "showUsername");
        idle();
        assertEquals("showUsername({\"v\":\"" + user + "\"})", shadowOf(webView(centre)).getLastEvaluatedJavascript());
        page(centre).action("Close", "[]", "");
        idle();
        assertFalse(centre.isShowing());
        // Closing the centre answers with an empty object.
        assertEquals("{}", last(answers).toString());
    }

    @Test
    public void roleReportsReachTheServerWithTheirRoutesAndFields() throws Exception {
        JALLALIN.Login(listener);
        idle();
        String token = playLogin("hero" + System.nanoTime()).getString("access_token");
        JALLALIN.CreateRoleReport("r1", "s1", "Server One", "Hero");
        JALLALIN.LoginReport("r1", "s1", "Hero");
        JALLALIN.UpGradeReport("r1", "s1", "12");
        JALLALIN.ChangePlayerName("r1", "s1", "Hero2");
        Map<String, Map<String, String>> byRoute = new HashMap<String, Map<String, String>>();
        // byRoute keeps the last report seen for each route under this token, until all four
        // routes are present.
        await(() -> {
            for (Map<String, String> report : StandInServer.roleReports) {
                if (token.equals(report.get("access_token"))) byRoute.put(report.get("route"), report);
            }
            return byRoute.size() == 4;
        });
        assertEquals("Server One", byRoute.get("create").get("server_name"));
        assertEquals("Hero", byRoute.get("create").get("player_name"));
        assertEquals("r1", byRoute.get("login").get("player_id"));
        assertEquals("s1", byRoute.get("login").get("server_id"));
        assertEquals("12", byRoute.get("levelup").get("player_level"));
        assertEquals("Hero2", byRoute.get("rename").get("player_name"));
    }

    @Test
    public void callRegisterListenerSetDataAndIds() throws Exception {
        // Call runs the same named actions that pages use, answering the listener directly.
        JALLALIN.Call("GetAppValue", new String[] {"Template"}, listener);
        assertEquals("hodo_temp", last(answers).getString("v"));
        List<JSONObject> notices = new ArrayList<JSONObject>();
        // A listener registered under the name Notice receives the result of the window opened
        // with that name, and that window then closes.
        JALLALIN.RegisterListener("Notice", notices::add);
        JALLALIN.Call("OpenWindow", new String[] {"Notice", "cache://hodo_temp/usercenter.html", ""}, listener);
        idle();
        HDWebViewWindow notice = window();
        page(notice).result("{\"read\":1}");
        idle();
        assertEquals(1, notices.get(0).getInt("read"));
        assertFalse(notice.isShowing());

        // setData stores a value that GetAppValue can read and that is saved into INIT_PARAMS.
        JALLALIN.setData("k", "v");
        JALLALIN.Call("GetAppValue", new String[] {"k"}, listener);
        assertEquals("v", last(answers).getString("v"));
        // Zwxwxpay called with a plain string answers with a Message field.
        JALLALIN.Call("Zwxwxpay", new String[] {"no url"}, listener);
        assertTrue(last(answers).has("Message"));
        assertTrue(AppUtils.getConfig("INIT_PARAMS", "{}", "SDK_").contains("\"k\":\"v\""));
        assertEquals("1001", JALLALIN.AppID());
        assertEquals("2001", JALLALIN.ChannelID());
        assertEquals("1.1.0", JALLALIN.Version());
    }

    @Test
    public void globalValuesRoundTripThroughTheEncryptedFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the shared directory, not made yet
        // The entity is an SDK, whose global values are written to d.dat in the global storage
        // directory.
        SDK sdk = (SDK) JALLALIN.entity;
        sdk.addGlobalValue("device", "abc123");
        sdk.saveGlobalValues();
        String stored = new String(Files.readAllBytes(new File(sdk.getGlobalStorageState(), "d.dat").toPath()));
        assertFalse(stored.isEmpty());
        // The file has content but does not hold the value as plain text.
        assertFalse(stored.contains("abc123"));
        // A new SDK on the same activity reads the file back to the same value.
        assertEquals("abc123", new SDK(activity).getGlobalValue("device"));
    }

    @Test
    public void withNoNetworkActionsShowTheNetworkDialogButExitRuns() throws Exception {
        // With no active network, Login shows the network dialog and opens no window, but Exit
        // still answers.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JALLALIN.Login(listener);
        idle();
        assertNull(window());
        assertEquals("网络未连接,请设置网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        JALLALIN.Exit(listener);
        assertEquals("exit", last(answers).getString("message"));
    }

    /** Plays login.html in the latest window: its sign-in at the stand-in server, then its result. */
    private JSONObject playLogin(String username) throws Exception {
        // Asserts that the latest window shows login.html, signs in there and expects the window
        // to close, then returns the last answer.
        HDWebViewWindow window = window();
        assertTrue(url(window).endsWith("hodo_temp//login.html"));
        signIn(window, username);
        assertFalse(window.isShowing());
        return last(answers);
    }

    /**
     * Throws on an empty list, so callers use it only after answers have arrived.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * The template's cache directory: the storage path, then Config.CACHE_PATH, then hodo_temp.
     */
    private static File templateDir() {
        return new File(UtilsManager.getSDK().getStorageState() + Config.CACHE_PATH, "hodo_temp");
    }
}
