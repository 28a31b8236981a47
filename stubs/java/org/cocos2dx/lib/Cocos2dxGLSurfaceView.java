// Stand-in for the Cocos2d-x engine's GL surface (a renderer, not rebuilt). Its GL thread is played
// by the main looper: queued events run there in order.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized Cocos2dxGLSurfaceView getInstance() {
        if (sInstance == null) {
            sInstance = new Cocos2dxGLSurfaceView();
        }
        return sInstance;
    }

    public void queueEvent(final Runnable runnable) {
        mHandler.post(runnable);
    }
}
