/*
 * Tests the desktop settings screen's backup, restore, reset and blur switch. Each test builds a
 * fresh activity with screen(), may write a launcher.db of known text with database(), clicks a
 * setting row, and presses OK in the common dialog with confirm(). Backup, and its absence,
 * depends on the external storage state set on ShadowEnvironment before the screen is built.
 */
package com.milarix.launcher.views.desktopsetting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrelix.live.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.uiengine.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesktopSettingScreenTest {

    private MIDesktopSettingActivity screen() {
        return Robolectric.buildActivity(MIDesktopSettingActivity.class).setup().get();
    }

    /**
     * Plain text stands in for the database because the tests only compare bytes; the parent
     * directory is created because it may not exist yet.
     */
    private static File database(MIDesktopSettingActivity activity, String content) throws Exception {
        File db = activity.getDatabasePath("launcher.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return db;
    }

    /**
     * Acts on the latest dialog only, so it must follow right after the click that opens the
     * dialog.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.milarix.launcherframework.R.id.lf_common_dialog_button_ok).performClick();
    }

    @Test
    public void backsTheDatabaseUpToAFileAndRestoresIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MIDesktopSettingActivity activity = screen();
        File db = database(activity, "first");
        File backup = new File(StoragePaths.getBackupDir(activity), "launcher.db");

        activity.findViewById(R.id.live_settings_key_backup).performClick();
        confirm();
        // the copy ends with the hint of the latest backup
        String latest = activity.getString(com.milarix.launcherframework.R.string.lf_settings_backup_latest);
        TextView hint = (TextView) activity.findViewById(R.id.live_settings_key_backup_summary);
        // The backup copy completes asynchronously; the summary starting with the latest-backup
        // text marks it done.
        EngineHost.until("the backup's hint", () -> hint.getText().toString().startsWith(latest), ShadowLooper::idleMainLooper);
        // the settings go into the database before it is copied
        byte[] saved = Files.readAllBytes(db.toPath());
        assertTrue(Arrays.equals(saved, Files.readAllBytes(backup.toPath())));

        // Overwriting with other bytes makes the restore visible: only a real copy back brings the
        // saved bytes again.
        database(activity, "second");
        assertTrue(activity.restoreDatabase());
        assertTrue(Arrays.equals(saved, Files.readAllBytes(db.toPath())));
    }

    @Test
    public void withoutStorageNothingIsBackedUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MIDesktopSettingActivity activity = screen();
        activity.findViewById(R.id.live_settings_key_backup).performClick();
        // Idling runs anything the click posted, so the dialog and toast checks see the final
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(com.milarix.launcherframework.R.string.lf_settings_no_sdcard_content),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetDropsTheDatabaseAndRestartsTheLauncher() throws Exception {
        MIDesktopSettingActivity activity = screen();
        File db = database(activity, "items");
        activity.findViewById(R.id.live_settings_restore_defaults_layout).performClick();
        confirm();
        assertFalse(db.exists());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(activity.getPackageName(), home.getPackage());
        // The reset ends by starting home in this package and killing the process, which
        // ShadowProcess records instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theBlurSwitchShowsAndKeepsTheSetting() {
        // Stored before the screen is built, so the switch's initial check state must come from
        // the saved setting.
        LauncherConfig.setBlurWallpaperSettings(org.robolectric.RuntimeEnvironment.getApplication(), true);
        MIDesktopSettingActivity activity = screen();
        CompoundButton blur = (CompoundButton) activity.findViewById(R.id.lf_settings_blur_wallpaper_switch);
        assertTrue(blur.isChecked());
        // Unchecking writes through to LauncherConfig at once, with no separate save step.
        blur.setChecked(false);
        assertFalse(LauncherConfig.isBlurWallpaperSettings(activity));
    }
}
