package com.android.launcher.sdk10;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * Runs the model's binds on the main thread, in the order they were posted.
 */
public class DeferredHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The runnable waits until the main thread has nothing else queued.
     */
    public void postIdle(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        runnable.run();
                        return false;
                    }
                });
            }
        });
    }
}
