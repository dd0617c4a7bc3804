package com.milarix.launcher;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Companion of LiveForegroundEmptyService, started by it with the same "service_operate" byte.
 * For operation 0 it enters the foreground under the same notification id (2243) and leaves it at
 * once, which takes the shared notification away while the other service stays in the
 * foreground. Every operation ends with the service stopping itself.
 */
public class LiveForegroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte operateType = 0;
        if (intent != null) {
            operateType = intent.getByteExtra("service_operate", (byte) 0);
        }
        if (operateType == 0) {
            startForeground(2243, new Notification());
            stopForeground(true);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
