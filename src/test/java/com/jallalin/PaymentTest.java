/*
 * Drives the order page's payments end to end in Robolectric. setUp initialises JALLALIN, opens an
 * order through JALLALIN.Order and keeps the HDWebViewWindow that loads order.html. Each test then
 * plays that page's script: pay registers the order with the server reached through Host.post and
 * calls the window's action, outcome reads what the action evaluated back into the page's paid
 * callback, and finish hands the page's final result to the order listener. PayTask and PayPlugin
 * answers are static settings, so the @After method puts both back to unpaid answers and no test
 * inherits another's.
 */
package com.jallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.Host.idle;
import static stubs.Host.webView;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.jallalin.action.alipay.PayResult;
import com.jallalin.action.webview.HDWebViewWindow;
import com.jallalin.action.wftwxpay.WftWXPayActivity;
import com.jallalin.action.wftwxpay.WftWXWebViewActivity;
import com.reyun.sdk.TrackingIO;
import com.swiftpass.pay.PayPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.StandInServer;

/** Pays through order.html as JALLALIN.Order opens it; the test plays the page's script. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Each JSON the order listener receives, in arrival order, so last(answers) is the newest
     * result.
     */
    private final List<JSONObject> answers = new ArrayList<JSONObject>();
    private Activity activity;
    private HDWebViewWindow window;
    /**
     * Made unique with System.nanoTime so server queries by code only match orders this test
     * created.
     */
    private String code;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JALLALIN.init(activity, json -> { });
        // Host.idle lets work queued by init run before Order is issued.
        idle();
        code = "order" + System.nanoTime();
        // Amount 6 shows up later as "6.0" in the sign, the tracking event and the listener's
        // result; answers::add is the listener.
        JALLALIN.Order(6, "gem", "60 gems", code, "", "s1", "Hero", null, answers::add);
        idle();
        // latest takes the last shown HDWebViewWindow; the assertion checks it is the one that
        // loaded order.html.
        window = latest(HDWebViewWindow.class);
        assertTrue(shadowOf(webView(window)).getLastLoadedUrl().endsWith("hodo_temp//order.html"));
    }

    @After
    public void unpaidAgain() {
        PayTask.answerWith("4000");
        PayPlugin.answerWith("failure");
    }

    @Test
    public void alipayUnpaidGivesTheFailureToThePageAndTheOrderListener() throws Exception {
        String sign = pay("Alipay").getString("sign");
        assertTrue(sign, sign.contains("out_trade_no=\"" + code + "\"") && sign.contains("total_fee=\"6.0\""));
        // With the default "4000" answer, PayResult built from PayTask.pay gives back the signed
        // string that went in.
        assertEquals(sign, new PayResult(new PayTask(activity).pay(sign)).getResult());
        JSONObject outcome = outcome();
        assertEquals("4000", outcome.getString("status"));
        assertEquals("支付失败", outcome.getString("message"));
        // The page's outcome alone does not reach the listener; only finish does, carrying the
        // message and the order code.
        finish("failure");
        assertEquals("failure", last(answers).getString("message"));
        assertEquals(code, last(answers).getString("code"));
        assertEquals("payment|" + code + "|alipay|RMB|6.0", last(TrackingIO.events));
        assertEquals("unpaid", order("code=" + code).getString("state"));
    }

    @Test
    public void alipayConfirmingAndPaidOnlyAsTheTestSetsPayTask() throws Exception {
        // "8000" gives the confirming message while the server still holds the order unpaid;
        // "9000" then gives success. Each pay clears the last script first, so each outcome is
        // fresh.
        PayTask.answerWith("8000");
        pay("Alipay");
        assertEquals("支付结果确认中", outcome().getString("message"));
        assertEquals("unpaid", order("code=" + code).getString("state")); // the page asks: not paid

        PayTask.answerWith("9000");
        pay("Alipay");
        assertEquals("9000", outcome().getString("status"));
        assertEquals("支付成功", outcome().getString("message"));
        finish("success");
        assertEquals("success", last(answers).getString("message"));
    }

    @Test
    public void wftwxpayStartsItsActivityWithTheTokenAndItsOutcomeReachesThePage() throws Exception {
        // A parameter with only a token and no server or amount parts makes the action answer
        // paid(null, ...) instead of starting an activity.
        page().action("Wftwxpay", "[\"token-only\"]", "paid");
        idle();
        assertTrue(shadowOf(webView(window)).getLastEvaluatedJavascript().startsWith("paid(null, "));

        // The parameter "token&s1&6.0" comes back split into the token_id, server_id and amount
        // extras.
        String token = pay("Wftwxpay").getString("token_id");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WftWXPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(token, started.getStringExtra("token_id"));
        assertEquals("s1", started.getStringExtra("server_id"));
        assertEquals("6.0", started.getStringExtra("amount"));
        // Under PayPlugin's default "failure" answer the activity is already finishing after
        // create, and the page gets status "failure" with the same token.
        assertTrue(Robolectric.buildActivity(WftWXPayActivity.class, started).create().get().isFinishing());
        idle();
        assertEquals("failure", outcome().getString("status"));
        assertEquals(token, outcome().getString("token_id"));

        PayPlugin.answerWith("success");
        pay("Wftwxpay");
        Robolectric.buildActivity(WftWXPayActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        idle();
        assertEquals("success", outcome().getString("status"));
    }

    @Test
    public void h5WeixinPayNeedsWeChatThenLoadsThePageWithItsRefererAndReportsTheReturn() throws Exception {
        // No launcher activity is installed for the weChat component yet, so the action only
        // toasts and starts nothing.
        pay("H5WeixinPay");
        assertEquals("未安装微信应用,请先安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Registering the activity with a label and a MAIN/LAUNCHER filter lets the package
        // manager report the app as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weChat).nonLocalizedLabel = "微信";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        JSONObject order = pay("H5WeixinPay");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WftWXWebViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WftWXWebViewActivity> payPage = Robolectric.buildActivity(WftWXWebViewActivity.class, started).setup();
        // The pay page's WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) payPage.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(order.getString("mweb_url"), shadowOf(web).getLastLoadedUrl());
        assertEquals(order.getString("referer"), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // An ordinary http link is loaded with the same Referer header, while the weixin: link
        // below is handed to the system as ACTION_VIEW.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wx.pay-gateway.example/next");
        assertEquals(order.getString("referer"), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toWeChat.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", toWeChat.getDataString());

        // Going through stop, restart and resume, as on returning from the other app, finishes the
        // pay page and hands paid an empty object.
        payPage.pause().stop().restart().start().resume();
        idle();
        assertTrue(payPage.get().isFinishing());
        assertEquals("{}", outcome().toString());
        assertEquals("unpaid", order("code=" + code).getString("state")); // the page asks: not paid
        finish("failure");
        assertEquals("failure", last(answers).getString("message"));
    }

    @Test
    public void zwxwxpayShowsTheUrlAfterTheBarForAndroid() throws Exception {
        // pay_info is split on '|' and its second part is the URL the dialog must load with
        // "&type=android" appended.
        String url = pay("Zwxwxpay").getString("pay_info").split("\\|")[1];
        Dialog shown = latest(Dialog.class);
        assertEquals(url + "&type=android", shadowOf(webView(shown)).getLastLoadedUrl());
    }

    /** Plays order.html's pay(method): the order at the stand-in server, then the action with what it needs. */
    private JSONObject pay(String method) throws Exception {
        // The same query every time: this test's code, amount 6.0 and name gem, with only the
        // method changing.
        JSONObject result = order("method=" + method + "&code=" + code + "&amount=6.0&name=gem");
        // Picks the action parameter per method: Alipay the sign, Wftwxpay "token&s1&6.0",
        // H5WeixinPay the whole result JSON, anything else pay_info.
        String param = method.equals("Alipay") ? result.getString("sign")
                : method.equals("Wftwxpay") ? result.getString("token_id") + "&s1&6.0"
                : method.equals("H5WeixinPay") ? result.toString() : result.getString("pay_info");
        // Evaluating an empty script makes the last evaluated script empty, which outcome's loop
        // treats as no answer yet.
        webView(window).evaluateJavascript("", null); // forget the last outcome
        // Arguments are a one-string JSON array and the page callback is "paid".
        page().action(method, new JSONArray().put(param).toString(), "paid");
        idle();
        return result;
    }

    /** The outcome the action handed to the page's paid(...), waiting for Alipay's pay thread. */
    private JSONObject outcome() throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about 5 s, idling each round, because the
        // Alipay action answers from another thread.
        for (int i = 0; i < 100 && shadowOf(webView(window)).getLastEvaluatedJavascript().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        String script = shadowOf(webView(window)).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("paid({"));
        // Strips the "paid(" prefix and the closing parenthesis: paid({"status":"4000"}) gives
        // {"status":"4000"}.
        return new JSONObject(script.substring("paid(".length(), script.length() - 1));
    }

    /** Plays order.html's finish(message). */
    private void finish(String message) throws Exception {
        // The listener gets message, code and amount, as the page's finish sends them.
        page().result(new JSONObject().put("message", message).put("code", code).put("amount", "6.0").toString());
        idle();
    }

    private static JSONObject order(String query) throws Exception {
        JSONObject answer = Host.post("https://api.gamehub.example/index.php?r=pay/order", query);
        // The server wraps replies as code plus result; any code but "1" fails with the whole
        // answer as the message.
        assertEquals(answer.toString(), "1", answer.getString("code"));
        return answer.getJSONObject("result");
    }

    private HDWebViewWindow page() {
        return Host.page(window);
    }

    /**
     * Scans every shown dialog and keeps the last one of the type, or null when none matches.
     */
    private static <T extends Dialog> T latest(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) found = type.cast(dialog);
        }
        return found;
    }

    /**
     * Throws on an empty list, so a test that expected an answer fails there.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
