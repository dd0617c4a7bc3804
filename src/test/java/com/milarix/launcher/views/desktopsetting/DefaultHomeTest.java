/*
 * Checks that the default-desktop button opens the system home settings only while another package
 * resolves as the home activity. homeIs rewrites the shadow package manager's answer for the home
 * intent, so one activity can be clicked under both states without being rebuilt.
 */
package com.milarix.launcher.views.desktopsetting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.melrelix.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultHomeTest {

    @Test
    public void theButtonOpensTheHomeSettingsOnlyWhileAnotherLauncherIsHome() {
        MIDefaultDesktopSettingActivity activity =
                Robolectric.buildActivity(MIDefaultDesktopSettingActivity.class).setup().get();
        homeIs(activity, "com.other.launcher");
        activity.findViewById(R.id.live_desksetting_default_desktop_button).performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        homeIs(activity, activity.getPackageName());
        activity.findViewById(R.id.live_desksetting_default_desktop_button).performClick();
        // With this package as home the click starts nothing, so no intent is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void homeIs(MIDefaultDesktopSettingActivity activity, String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Home";
        // Both candidates are removed before adding, so exactly one home entry remains after each
        // call; otherwise the second call would leave two home apps resolving.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(home, "com.other.launcher");
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(home, activity.getPackageName());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(home, info);
    }
}
