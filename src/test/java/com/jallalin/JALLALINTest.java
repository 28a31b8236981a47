package com.jallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallalin.action.webview.HDWebViewWindow;
import com.jallalin.utils.Cache;
import com.jallalin.utils.UtilsManager;
import com.reyun.sdk.TrackingIO;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JALLALINTest {
    private static int users = 0;
    private final List<JSONObject> answers = new ArrayList<JSONObject>();
    private final SDKListener listener = answers::add;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        TrackingIO.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JALLALIN.init(activity, listener);
        idle();
    }

    @Test
    public void initUnpacksTheAssetsTemplate() throws Exception {
        assertEquals("success", answers.get(0).getString("message"));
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
        assertEquals("show({\"v\":\"hodo_temp\"})", shadowOf(webView(login)).getLastEvaluatedJavascript());
        page(login).action("CreateRole", "[\"not json\"]", "failed");
        idle();
        assertTrue(shadowOf(webView(login)).getLastEvaluatedJavascript().startsWith("failed(null, \""));

        page(login).action("OpenWindow", "[\"Child\", \"cache://hodo_temp/order.html\", \"{\\\"Name\\\":\\\"gem\\\"}\"]", "");
        idle();
        HDWebViewWindow child = window();
        assertTrue(shadowOf(webView(child)).getLastLoadedUrl().endsWith("hodo_temp//order.html"));
        assertEquals("gem", new JSONObject(page(child).getParams()).getString("Name"));
        page(child).action("Close", "[]", "closed");
        idle();
        assertFalse(child.isShowing());
        assertTrue(login.isShowing());
        assertEquals("closed({})", shadowOf(webView(child)).getLastEvaluatedJavascript());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 s of background work. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static File templateDir() {
        return new File(UtilsManager.getSDK().getStorageState() + Config.CACHE_PATH, "hodo_temp");
    }

    /** The latest web window shown. */
    private static HDWebViewWindow window() {
        HDWebViewWindow window = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof HDWebViewWindow) {
                window = (HDWebViewWindow) dialog;
            }
        }
        return window;
    }

    private static WebView webView(Dialog window) {
        return (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page's script interface, as the page's script sees it. */
    private static HDWebViewWindow page(Dialog window) {
        return (HDWebViewWindow) shadowOf(webView(window)).getJavascriptInterface(HDWebViewWindow.JS_NAME);
    }
}
