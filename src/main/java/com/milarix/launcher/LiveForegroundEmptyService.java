/*
 * An Android service that tries to move itself into the foreground and starts
 * LiveForegroundService with the same operation extra. onCreate looks up startForeground and
 * stopForeground by reflection. If either is missing it falls back to setForeground, and it throws
 * when none are found. Every start request, through onStart or onStartCommand, reaches
 * updateForeground with id 2243, and onDestroy passes that same id to removeForeground. Every
 * reflective call goes through invokeMethod, which discards any failure, and onBind returns null,
 * so the service can only be started, not bound.
 */
package com.milarix.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.android.launcher.sdk10.Launcher;
import com.milarix.launcherframework.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LiveForegroundEmptyService extends Service {
	
    private NotificationManager notificationManager;
    /**
     * Chooses which branch removeForeground takes.
     */
    private boolean isForeground = false;
    /**
     * Set in onCreate: either the start and stop pair is non-null, or setForegroundMethod is.
     */
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    /**
     * Argument arrays reused across calls and filled just before each invocation.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    private static final Class<?>[] START_FOREGROUND_SIGNATURE = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] STOP_FOREGROUND_SIGNATURE = new Class[] {
        boolean.class};

    private static final Class<?>[] SET_FOREGROUND_SIGNATURE = new Class[] {
        boolean.class};
    
    public void onCreate() {
        super.onCreate();
        
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        try {
            startForegroundMethod = LiveForegroundService.class.getMethod("startForeground",
                    START_FOREGROUND_SIGNATURE);
            stopForegroundMethod = LiveForegroundService.class.getMethod("stopForeground",
                    STOP_FOREGROUND_SIGNATURE);
            // The early return skips the setForeground lookup, leaving setForegroundMethod null on
            // this path.
            return;
        } catch (NoSuchMethodException e) {
            // Both are reset so that a successful first lookup followed by a failed second one
            // still sends updateForeground down the fallback path.
            startForegroundMethod = null;
            stopForegroundMethod = null;
        }
        
        try {
            setForegroundMethod = getClass().getMethod("setForeground",
                    SET_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            // Creation fails when the platform offers neither API.
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    public void onStart(Intent intent, int startId) {
    	showForegroundNotification(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	showForegroundNotification(intent);
    	// START_STICKY asks the system to restart the service after it is killed; a restart may
    	// pass a null intent, which updateForeground treats as operation 0.
    	return START_STICKY;
    }
    
    protected void showForegroundNotification(Intent intent) {
    	CharSequence text = getText(R.string.lf_foreground_notification_title);
        Notification notification = new Notification(com.milarix.launcher3.changhong.R.drawable.logo, text,
                System.currentTimeMillis());
        Intent serviceIntent = new Intent(this, Launcher.class);
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                serviceIntent, 0);
        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.lf_foreground_notification_message), text, contentIntent);
        
        // Uses the same id that onDestroy later passes to removeForeground.
        updateForeground(2243, new Notification(), intent);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        removeForeground(2243);
	}
    
    void updateForeground(int id, Notification nft,Intent intent) {
    	// Stays 0 when the intent is null or the "service_operate" extra is absent.
    	byte operateType = 0;
		if(intent != null) {
			operateType = intent.getByteExtra("service_operate", (byte) 0);
		}
        if (startForegroundMethod != null) {
            startForegroundArgs[0] = Integer.valueOf(id);
            startForegroundArgs[1] = nft;
            // Below API 18 an empty Notification is passed in place of the given one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            	startForegroundArgs[1] = new Notification();
            }
            // A nonzero operation skips entering the foreground but is still forwarded below.
            if(operateType == 0){
            	invokeMethod(startForegroundMethod, startForegroundArgs);
            }
            // Forwards the operation byte unchanged to LiveForegroundService on every call.
            Intent serviceIntent = new Intent(this,  LiveForegroundService.class);
        	serviceIntent.putExtra("service_operate", operateType);
        	startService(serviceIntent);
        } else {
            setForegroundArgs[0] = Boolean.TRUE;
            if(operateType == 0){
            	invokeMethod(setForegroundMethod, setForegroundArgs);
                // On the fallback path the notification is posted here, because setForeground
                // takes only a boolean.
                notificationManager.notify(id, nft);
            }
        	Intent serviceIntent = new Intent(this,  LiveForegroundService.class);
        	serviceIntent.putExtra("service_operate", operateType);
        	startService(serviceIntent);
        }
    }
    
    void removeForeground(int id) {
        if (this.isForeground) {
            if (stopForegroundMethod != null) {
                stopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(stopForegroundMethod, stopForegroundArgs);
            } else {
                notificationManager.cancel(id);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
            }
        } else {
            // From API 5 onward, stopForeground(true) is called directly instead of through
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            	stopForeground(true);
        	}else{
        		notificationManager.cancel(id);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
        	}
        }
    }

    /**
     * Invokes the method reflectively on this service, ignoring failures.
     */
    void invokeMethod(Method method, Object[] args) {
        // The arguments array is passed as the varargs array, so its length must match the
        // resolved signature.
        try {
        	method.invoke(this, args);
        } catch (InvocationTargetException | IllegalAccessException e) {
        }
    }
}
