/*
 * Drives the two launcher-shortcut activities under Robolectric with different incoming intents,
 * then inspects what each hands back or starts. An ACTION_CREATE_SHORTCUT request makes an
 * activity finish with a result whose extras carry a label, an icon resource and the intent the
 * installed shortcut will later fire. Replaying that intent, or sending the shortcut's own action
 * directly, makes the activity start its target and finish. The tests share no state, and each
 * builds its own activity.
 */
package com.milarix.launcher.shortcut;

import android.app.Activity;
import android.content.Intent;

import com.melrelix.livesdk.commons.ui.StoreMainActivity;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeShortcutTest {

    @Test
    public void createShortcutAnswersWithTheThemeStoreShortcut() {
        // setup() runs the whole create, start and resume cycle, so by the time get() returns the
        // activity has already answered the request and called finish.
        Activity activity = Robolectric.buildActivity(ThemeActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("Themes", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.milarix.launcher3.changhong:drawable/ic_launcher_localtheme", icon.resourceName);
        Intent store = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StoreMainActivity.class.getName(), store.getComponent().getClassName());
        // -1 is the fallback value, so a missing extra fails the check instead of passing as 0;
        // the store page needs both the index and the column extra.
        assertEquals(1, store.getIntExtra("fragment_index_to_show", -1));
        assertEquals(2, store.getIntExtra("fragment_column_to_show", -1));
    }

    @Test
    public void theShortcutsOwnActionOpensTheStore() {
        Activity activity = Robolectric.buildActivity(ThemeActivity.class,
                new Intent("com.lqlauncher.LocalTheme")).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("fragment_index_to_show", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResourceNameThatIsMissingGivesNoId() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // An unknown drawable name gives 0 rather than an exception, so callers must check for 0
        // before using the id.
        assertEquals(0, ThemeActivity.getResourceId(activity, "drawable", "no_such_icon"));
    }

    @Test
    public void theShaderShortcutSetsItsShaderAndGoesHome() {
        Activity creator = Robolectric.buildActivity(ShaderThemeActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent shortcut = shadowOf(creator).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.lqlauncher.ShaderTheme", shortcut.getAction());

        // The intent taken from the creator's result is fed back unchanged, so this activity sees
        // exactly what a tap on the installed shortcut would deliver.
        Activity activity = Robolectric.buildActivity(ShaderThemeActivity.class, shortcut).setup().get();
        // -2 asks for a shader picked at random: one is stored
        assertTrue(ShaderThemeSettings.getShaderThemeType(activity) >= 0);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The home intent is pinned to this package, so it returns to this launcher instead of
        // letting the system choose among home apps.
        assertEquals(activity.getPackageName(), home.getPackage());
        assertTrue(activity.isFinishing());
    }
}
