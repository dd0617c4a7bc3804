/*
 * Checks the device details views. A dialled code broadcast resolves to the receiver declared for
 * it, and that receiver shows an overlay window with the package name and environment. The details
 * activity shows the same data, and any other code shows nothing. overlays() reads the views that
 * were added through the shadowed WindowManager.
 */
package com.melrelix.livesdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrelix.live.R;
import com.melrelix.livesdk.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoTest extends SdkTestCase {

    @Test
    public void theSecretCodeShowsTheDeviceDetailsOverlayAndTheScreenShowsThemToo() {
        // the code dialled reaches the receiver the manifest names for it
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://201308"));
        // queryBroadcastReceivers resolves against the manifest, so this checks the declaration.
        // The receiver is then called directly rather than through a sent broadcast.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(code, 0);
        assertEquals(SecrectReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new SecrectReceiver().onReceive(context, code);
        List<View> views = overlays();
        assertEquals(1, views.size());
        // The overlay's text is expected to contain the package label with this app's package name
        // and the environment label with "Release".
        String overlay = ((TextView) views.get(0).findViewById(R.id.tv)).getText().toString();
        assertTrue(overlay, overlay.contains("包名: " + context.getPackageName()));
        assertTrue(overlay, overlay.contains("环境: Release"));

        // setup() takes the activity through create, start and resume, so its text view is filled
        // before it is read.
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        String screen = ((TextView) activity.findViewById(R.id.tv)).getText().toString();
        assertTrue(screen, screen.startsWith("设备名称: "));
        assertTrue(screen, screen.contains("包名: " + context.getPackageName()));
    }

    @Test
    public void anotherCodeShowsNothing() {
        // A different code must add no overlay window.
        new SecrectReceiver().onReceive(context, new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://1234")));
        assertEquals(0, overlays().size());
    }

    private List<View> overlays() {
        WindowManager windows = context.getSystemService(WindowManager.class);
        // The cast to ShadowWindowManagerImpl gives access to getViews(), the views added to the
        // window manager.
        return ((ShadowWindowManagerImpl) shadowOf(windows)).getViews();
    }
}
