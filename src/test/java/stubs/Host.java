package stubs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleDatabaseUtil;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleExternalOverFroyo;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleSharedPreferences;
import com.dalrerio.mixsdk.analyse.sdk.utils.DeviceUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.GameUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;
import com.dalrerio.mixsdk.sdk.EagleAnalyseProxy;
import com.dalrerio.mixsdk.sdk.EagleSDK;
import com.dalrerio.mixsdk.sdk.HodoSDK;
import com.jallalin.action.webview.HDWebViewWindow;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.PlatformHelper;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Plays the host for tests: the main looper, the web windows' pages, the analytics' process. */
public final class Host {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 s of background work. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The web window shown last, or null. */
    public static HDWebViewWindow window() {
        HDWebViewWindow window = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof HDWebViewWindow && dialog.isShowing()) {
                window = (HDWebViewWindow) dialog;
            }
        }
        return window;
    }

    public static WebView webView(Dialog window) {
        return (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String url(Dialog window) {
        return shadowOf(webView(window)).getLastLoadedUrl();
    }

    /** The window's script interface, called as its page's script would. */
    public static HDWebViewWindow page(Dialog window) {
        return (HDWebViewWindow) shadowOf(webView(window)).getJavascriptInterface(HDWebViewWindow.JS_NAME);
    }

    /** Plays login.html's sign-in: posts to the sign-in, hands its result to the page's SDK. */
    public static JSONObject signIn(Dialog window, String username) throws Exception {
        JSONObject result = post("https://api.gamehub.example/index.php?r=user/login",
                "username=" + username + "&password=secret").getJSONObject("result");
        page(window).result(result.toString());
        idle();
        return result;
    }

    /** A form posted as a page's script posts it; the JSON answer. */
    public static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** As a new process: the analytics' uploads stop and the singletons start over; the app's files stay. */
    public static void restart() throws Exception {
        if (EagleAnalyse.getInstance().getCloudLadder() != null) {
            EagleAnalyse.getInstance().onDestroy(RuntimeEnvironment.getApplication());
        }
        for (Class<?> c : new Class<?>[] {EagleAnalyse.class, ParamsUtils.class, DeviceUtils.class, GameUtils.class,
                EagleDatabaseUtil.class, EagleSharedPreferences.class, EagleExternalOverFroyo.class,
                EagleAnalyseProxy.class, EagleSDK.class, HodoSDK.class, PlatformHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getName().equals("isInitAnalyse"))) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == c ? null : false);
                }
            }
        }
    }
}
