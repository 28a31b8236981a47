/*
 * Robolectric tests for the HodoSDK layer that sits over JALLALIN. They drive its web-page windows
 * through stubs.Host and check what the IEagleSDKListener hears and what StandInServer receives.
 * Every callback is noted as a string in heard, so a test can read the order or the last entry.
 * setUp starts the server and notes how many analytics records exist, so that record() looks only
 * at newer ones. It then builds an activity and runs EagleSDK.init, whose result 1 is the first
 * entry. The codes checked are 1 and 2 for init, 5 for a failed login, 8 for logout, and 10, 11
 * and 33 for pay results.
 */
package com.dalrerio.mixsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.Host.await;
import static stubs.Host.idle;
import static stubs.Host.page;
import static stubs.Host.signIn;
import static stubs.Host.url;
import static stubs.Host.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.mixsdk.sdk.verify.UToken;
import com.jallalin.action.webview.HDWebViewWindow;
import com.ralnerex.plugins.coludladder.config.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Host;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HodoSDKTest {
    /**
     * Listener calls in order, as text such as "result 10" or "login", followed by the user ID and
     * token.
     */
    private final List<String> heard = new ArrayList<String>();
    private final IEagleSDKListener listener = new IEagleSDKListener() {
        public void onResult(int code, String msg) {
            heard.add("result " + code);
        }

        public void onLoginResult(UToken token) {
            heard.add("login " + token.getUserID() + " " + token.getToken());
        }

        public void onSwitchAccount(String token) {
            heard.add("switch " + token);
        }
    };
    private Activity activity;
    /**
     * Number of analytics records before this test's init, so records from earlier tests are
     * skipped.
     */
    private int firstRecord;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Config.RepeatConfig.MAX_SLEEP_TIME = 100;
        // restart is also the @After method; calling it here resets Host before the record count
        // is taken.
        restart();
        firstRecord = StandInServer.analyticsRecords().size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EagleSDK.getInstance().init(activity, listener);
        // Lets the work posted by init run, so its callbacks arrive before the test body starts.
        idle();
    }

    @After
    public void restart() throws Exception {
        Host.restart();
    }

    @Test
    public void initReachesTheListenerAndTheAnalyticsOrFailsWithTwo() throws Exception {
        assertEquals("[result 1]", heard.toString());
        // 1001 and 2001 are the app and channel IDs that JALLALIN also reports in JALLALINTest.
        assertTrue(record("install", "app_id", "1001") != null);
        assertTrue(record("startup", "channel_id", "2001") != null);

        // Clearing EagleSDK's private context field by reflection makes the next initSDK fail, and
        // that failure has to reach the listener as result 2.
        Field context = EagleSDK.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(EagleSDK.getInstance(), null); // JALLALIN.init then throws
        HodoSDK.getInstance().initSDK(activity, new SDKParams());
        assertEquals("result 2", last(heard));
    }

    @Test
    public void loginIsVerifiedReportedAndHeardAndAFailingOrUnknownLoginIsNot() throws Exception {
        JSONObject account = login("eagle" + System.nanoTime());
        String userID = account.getString("gameuserid");
        // The listener hears the user ID and token from the server, and the analytics token record
        // carries the same token.
        assertEquals("login " + userID + " " + account.getString("access_token"), last(heard));
        assertEquals(account.getString("access_token"), record("token", "userid", userID).getString("token"));

        HodoSDK.getInstance().login();
        idle();
        // A page result whose message is "fail" gives result 5 and no login.
        page(window()).result("{\"message\":\"fail\"}");
        idle();
        assertEquals("result 5", last(heard));

        HodoSDK.getInstance().login();
        idle();
        // A user ID and token that the server never issued are rejected, and the stored UToken
        // still belongs to the first account.
        page(window()).result("{\"gameuserid\":\"1\",\"access_token\":\"forged\",\"username\":\"x\"}");
        // Four entries: result 1, the first login, and two result 5.
        await(() -> heard.size() == 4);
        assertEquals("result 5", last(heard));
        assertEquals(userID, "" + EagleSDK.getInstance().getUToken().getUserID());
    }

    @Test
    public void switchLoginGivesTheLoginResultAndTheSwitch() throws Exception {
        // switchLogin opens the login page, and a sign-in there gives the switch callback before
        // the login callback.
        HodoSDK.getInstance().switchLogin();
        idle();
        JSONObject account = signIn(window(), "switch" + System.nanoTime());
        // Three entries: result 1, the switch with its token, then the login.
        await(() -> heard.size() == 3);
        String token = account.getString("access_token");
        assertEquals("[result 1, switch " + token + ", login " + account.getString("gameuserid") + " " + token + "]",
                heard.toString());
    }

    @Test
    public void payThroughHodoPayGivesTenElevenOrThirtyThreeAndReportsThePayment() throws Exception {
        String userID = login("payer" + System.nanoTime()).getString("gameuserid");
        // These page messages pair with codes 10, 11 and 33, in that order.
        String[] messages = {"success", "failure", "cancel"};
        for (String message : messages) {
            // Each order ID holds the message and the user ID, so the lookup below finds this
            // run's success order.
            new HodoPay().pay(order("o-" + message + userID));
            idle();
            HDWebViewWindow window = window();
            assertTrue(url(window).endsWith("order.html"));
            page(window).result(new JSONObject().put("message", message).put("code", "o-" + message + userID)
                    .put("amount", "6.0").toString());
            idle();
        }
        // Entries 0 and 1 are init and login, so the three pay results are at indices 2 to 4.
        assertEquals("[result 10, result 11, result 33]", heard.subList(2, 5).toString());
        JSONObject payment = record("payment", "order_id", "o-success" + userID);
        // Price 6 arrives as money 600, as it does in EagleAnalyseTest.
        assertEquals(600, payment.getInt("money"));
        assertEquals(userID, payment.getString("userid"));

        HDWebViewWindow before = window();
        // An empty order ID fails at once with result 11.
        new HodoPay().pay(order(""));
        idle();
        assertEquals("result 11", last(heard));
        // If a window was open before, window() must now give null; with none open before, nothing
        // is checked.
        assertNull(before == null ? null : window());
    }

    @Test
    public void exitAsksAndYesClosesTheGame() throws Exception {
        HodoSDK.getInstance().exit();
        idle();
        // The exit prompt is the latest dialog, and the activity must not finish until its
        // positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roleDataReachesTheChannelAndTheAnalytics() throws Exception {
        JSONObject account = login("role" + System.nanoTime());
        String token = account.getString("access_token");
        // Data types 2, 3 and 4 are sent in turn, each under its own role ID, and each must appear
        // as an analytics event with that number.
        for (int type = 2; type <= 4; type++) {
            UserExtraData data = new UserExtraData();
            data.setDataType(type);
            data.setRoleID("r" + type);
            data.setServerID(7);
            data.setServerName("S7");
            data.setRoleName("Hero");
            data.setRoleLevel("1" + type);
            HodoSDK.getInstance().submitExtraData(data);
            idle();
            assertEquals("" + type, record("event", "role_id", "r" + type).getString("event"));
        }
        List<String> routes = new ArrayList<String>();
        await(() -> {
            routes.clear();
            // Keeps this login's channel reports as route plus player ID.
            StandInServer.roleReports.forEach(r -> { if (token.equals(r.get("access_token"))) routes.add(r.get("route") + " " + r.get("player_id")); });
            return routes.size() == 4;
        });
        // Three submits give four channel reports: type 2 gives create, type 3 gives login and
        // rename, and type 4 gives levelup.
        assertTrue(routes.toString(), routes.containsAll(List.of("create r2", "login r3", "rename r3", "levelup r4")));
    }

    @Test
    public void logoutFromTheChannelGivesEight() throws Exception {
        login("quit" + System.nanoTime());
        HodoSDK.getInstance().logout();
        // Opens the user centre directly with a listener that does nothing, so its page can send
        // the logout message.
        com.jallalin.JALLALIN.UserCenter(json -> { });
        idle();
        page(window()).result("{\"message\":\"logout\"}");
        idle();
        // The logout from the page reaches the SDK listener as result 8.
        assertEquals("result 8", last(heard));
    }

    @Test
    public void initConfigFromTheHostShowsTheTestStripOverTheActivityUntilRemoved() throws Exception {
        TextView[] strip = new TextView[1];
        // Waits until a TextView is among the window views, keeping the last one found.
        await(() -> {
            for (View view : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                if (view instanceof TextView) strip[0] = (TextView) view;
            }
            return strip[0] != null;
        });
        assertTrue(strip[0].getText().toString().startsWith("当前为测试服\t"));
        assertTrue(strip[0].isAttachedToWindow());
        // Removing the float view detaches the strip from its window.
        TipsFloatUtil.getInstance().removeFloatView();
        idle();
        assertFalse(strip[0].isAttachedToWindow());
    }

    /**
     * Signs in through the latest window and waits until the newest entry is a login callback,
     * then returns the server's account data.
     */
    private JSONObject login(String username) throws Exception {
        HodoSDK.getInstance().login();
        idle();
        JSONObject account = signIn(window(), username);
        await(() -> last(heard).startsWith("login"));
        return account;
    }

    /**
     * Price 6 with product, server and role names; the other fields keep the PayParams defaults.
     */
    private static PayParams order(String orderID) {
        PayParams params = new PayParams();
        params.setOrderID(orderID);
        params.setPrice(6);
        params.setProductName("gem");
        params.setServerName("S7");
        params.setRoleName("Hero");
        return params;
    }

    /** The data of the first record of that kind this test sent with that field, waiting for it. */
    private JSONObject record(String what, String field, String value) throws Exception {
        // A one-element array, so the lambda can set the result.
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            List<JSONObject> records = StandInServer.analyticsRecords();
            // Only records after firstRecord are searched, and found keeps the first match so that
            // later ones do not replace it.
            for (JSONObject record : records.subList(firstRecord, records.size())) {
                JSONObject data = record.optJSONObject("data");
                if (found[0] == null && what.equals(record.optString("what")) && value.equals(data.optString(field))) {
                    found[0] = data;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Gives an empty string for an empty list, so startsWith checks in await do not throw before
     * any callback arrives.
     */
    private static String last(List<String> list) {
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }
}
