package com.dalrerio.mixsdk.analyse.sdk.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps one background thread with its own Looper and hands it Runnables through a Handler. The
 * handler is created on that thread after it starts, so until it exists each post falls back to a
 * fresh Thread, which first sleeps for delayed posts. Once the handler exists, tasks run one at a
 * time in posting order.
 */
public class EagleWorkHandler {
    
    private static EagleWorkHandler sInstance;
    private Thread mWorkThread = new Thread() {
        public void run() {
            Looper.prepare();
            mWorkHandler = new Handler();
            Looper.loop();
        };
    };
    
    /**
     * Declared volatile so that the handler assigned on the worker thread is visible to the
     * threads calling the post methods.
     */
    private volatile Handler mWorkHandler;
    
    private EagleWorkHandler() {
        mWorkThread.start();
    }
    
    public static EagleWorkHandler getInstance() {
        synchronized (EagleWorkHandler.class) {
            if (sInstance == null) {
                sInstance = new EagleWorkHandler();
            }
        }
        return sInstance;
    }
    
    public void clearTasks() {
        if (mWorkHandler != null) {
            // Passing null removes every pending Runnable and message, delayed ones included, but
            // does not stop one that is already running.
            mWorkHandler.removeCallbacksAndMessages(null);
        }
    }
    
    public void postRunnableSafely(Runnable r) {
        if (mWorkHandler == null) {
            new Thread(r).start();
        } else {
            mWorkHandler.post(r);
        }
    }
    
    public void postRunnableWithDelaySafely(final Runnable r,
            final long delayMillis) {
        if (mWorkHandler == null) {
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    r.run();
                };
            }.start();
        } else {
            mWorkHandler.postDelayed(r, delayMillis);
        }
    }
}
