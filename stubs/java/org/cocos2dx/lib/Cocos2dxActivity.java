// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is a host and is not rebuilt).
// It keeps the running activity as the engine's context and runs GL-thread work through
// Cocos2dxGLSurfaceView's queue.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(final Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }
}
