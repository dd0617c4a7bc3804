/*
 * The launcher's desktop settings screen, built on LFDesktopSettingActivity. It wires clicks for
 * back, backup, restore, restore defaults, update check and default desktop. A blur-wallpaper
 * switch writes its state straight to LauncherConfig. Backup and restore are extended to copy
 * three shared-preferences files to and from StoragePaths' XML directory. Each resume reloads the
 * switch state and the update marker. restartLauncher refreshes the live SDK, notifies, and ends
 * the process.
 */
package com.milarix.launcher.views.desktopsetting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.defaulthome.DefaultHomeHelper;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.desktopsetting.DesktopSettingHelper;
import com.milarix.launcherframework.desktopsetting.LFDesktopSettingActivity;
import com.milarix.launcherframework.desktopsetting.view.LFSwitchButton;
import com.milarix.launcherframework.utils.FileUtils;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.engine.framework.util.ReflectUtils;

import java.io.File;
import java.util.List;

public class MIDesktopSettingActivity extends LFDesktopSettingActivity implements View.OnClickListener
{
    private LFSwitchButton blurSwitch;

    /**
     * The live SDK is refreshed only for a non-null context whose LauncherConfig reports the SDK.
     * Any exception is printed and swallowed, so a caller such as restartLauncher carries on.
     */
    public static void initLiveSdk(Context context) {
        if (context != null && LauncherConfig.hasNqLiveSdk(context.getApplicationContext())) {
            try {
                com.melrelix.livesdk.LauncherSdk.getInstance(context).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.desksetting_desktop_settings);
        // startBackupThread looks up views in this layout, so it must follow setContentView. It
        // also assigns backupHintView and restoreHintView before the hint updates below run.
        startBackupThread();
        updateEffectHint();
        updateBackupHint();
        updateRestoreHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so blurSwitch is already assigned when the switch
        // state is refreshed here.
        saveDesktopSettingModel();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.live_settings_back:
                try{
                    // Exceptions from the base back handling are printed and swallowed rather than
                    // ending the activity.
                    super.onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.live_settings_key_backup:
                showBackupDialog();
                break;
            case R.id.live_settings_key_restore:
                showRestoreDialog();
                break;
            case R.id.live_settings_restore_defaults_layout:
                showRestoreDefaultsDialog();
                break;
            case R.id.live_settings_check_update_layout:
                LiveSdkHelper.checkUpdate(this);
                break;
            // If this app is not the default home, the helper screen opens. Otherwise a short hint
            // toast appears, and both branches of the home-activity count check show the same
            // string resource.
            case R.id.live_settings_default_desktop_layout:
                if(!DefaultHomeHelper.isDefaultHome(this)){
                    Intent intent = new Intent();
                    intent.setClass(this, MIDefaultDesktopSettingActivity.class);
                    startActivity(intent);
                }else {
                    if (checkSdCardAvailable() > 1) {
                        Toast.makeText(this, getResources().getString(
                                com.milarix.launcherframework.R.string.lf_settings_default_desktop_hint), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this, getResources().getString(
                                com.milarix.launcherframework.R.string.lf_settings_default_desktop_hint), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * All four of these base-class id hooks return 0 here.
     */
    @Override
    protected int getEffectIds() {
        return 0;
    }

    @Override
    protected int getDefaultEffectId() {
        return 0;
    }

    @Override
    protected int getAnimationId() {
        return 0;
    }

    @Override
    protected int getNatureEffectId() {
        return 0;
    }

    @Override
    protected void restartLauncher() {
        initLiveSdk(this);
        DesktopSettingHelper.notifyRestart(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the number of activities that can handle the home intent.
     */
    private int checkSdCardAvailable() {
        PackageManager pm = getPackageManager();
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.addCategory("android.intent.category.DEFAULT");
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = pm.queryIntentActivities(homeIntent, 0);
        // For example, a device with this launcher and one other home app returns 2, which takes
        // the "> 1" branch in onClick.
        return  list.size();
    }

    private void startBackupThread() {
        View setting_key_backup = findViewById(R.id.live_settings_key_backup);
        if (setting_key_backup != null) {
            setting_key_backup.setOnClickListener(this);
        }
        View setting_key_restore = findViewById(R.id.live_settings_key_restore);
        if (setting_key_restore != null) {
            setting_key_restore.setOnClickListener(this);
        }
        View setting_restore_defaults = findViewById(R.id.live_settings_restore_defaults_layout);
        if (setting_restore_defaults != null) {
            setting_restore_defaults.setOnClickListener(this);
        }
        View setting_key_check_update = findViewById(R.id.live_settings_check_update_layout);
        if (setting_key_check_update != null) {
            setting_key_check_update.setOnClickListener(this);
        }
        LinearLayout desktop_setting_back = (LinearLayout)findViewById(R.id.live_settings_back);
        if (desktop_setting_back != null) {
            desktop_setting_back.setOnClickListener(this);
        }

        RelativeLayout default_desktop = (RelativeLayout) findViewById(R.id.live_settings_default_desktop_layout);
        if (default_desktop != null) {
            default_desktop.setOnClickListener(this);
        }


        backupHintView = (TextView)findViewById(R.id.live_settings_key_backup_summary);
        restoreHintView = (TextView)findViewById(R.id.live_settings_key_restore_summary);

        // Unlike the views above, the switch is used without a null check, so the layout must
        // contain this id. The same holds for its use in saveDesktopSettingModel.
        blurSwitch =(LFSwitchButton) findViewById(R.id.lf_settings_blur_wallpaper_switch);
        blurSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Every toggle is saved immediately through the application context, with no
                // confirm step.
                LauncherConfig.setBlurWallpaperSettings(MIDesktopSettingActivity.this.getApplicationContext(),arg1);
            }
        });
    }

    @Override
    protected void backupDatabase() {
        // The base backup runs first. Each of the three preference files is then located by
        // calling getSharedPrefsFile(String) by reflection, and copied into the XML directory
        // under its name plus ".xml".
        super.backupDatabase();
        FileUtils.copyFile((File)ReflectUtils.invokeMethodWithArgs(this, "getSharedPrefsFile", new Class[]{String.class}, new Object[]{"launcher.self.order.config"}),
                new File(StoragePaths.getXmlDir(this), "launcher.self.order.config.xml"));
        FileUtils.copyFile((File)ReflectUtils.invokeMethodWithArgs(this, "getSharedPrefsFile", new Class[]{String.class}, new Object[]{"launcher_config_preferences"}),
                new File(StoragePaths.getXmlDir(this), "launcher_config_preferences.xml"));
        FileUtils.copyFile((File)ReflectUtils.invokeMethodWithArgs(this, "getSharedPrefsFile", new Class[]{String.class}, new Object[]{"themeConfigFile"}),
                new File(StoragePaths.getXmlDir(this), "themeConfigFile.xml"));
    }

    @Override
    protected boolean restoreDatabase() {
        // Copies launcher.self.order.config, launcher_config_preferences and themeConfigFile back
        // over the live prefs files before the base restore runs. The base restore's result is what gets
        // returned.
        FileUtils.copyFile(new File(StoragePaths.getXmlDir(this), "launcher.self.order.config.xml"),
                (File)ReflectUtils.invokeMethodWithArgs(this, "getSharedPrefsFile", new Class[]{String.class}, new Object[]{"launcher.self.order.config"}));
        // The source names here must match those written by backupDatabase; renaming one file
        // means changing both methods.
        FileUtils.copyFile(new File(StoragePaths.getXmlDir(this), "launcher_config_preferences.xml"),
                (File)ReflectUtils.invokeMethodWithArgs(this, "getSharedPrefsFile", new Class[]{String.class}, new Object[]{"launcher_config_preferences"}));
        FileUtils.copyFile(new File(StoragePaths.getXmlDir(this), "themeConfigFile.xml"),
                (File)ReflectUtils.invokeMethodWithArgs(this, "getSharedPrefsFile", new Class[]{String.class}, new Object[]{"themeConfigFile"}));
        return super.restoreDatabase();
    }

    /**
     * Despite its name, this method only reads state: it loads the saved blur setting into the
     * switch and shows the update marker when LiveSdkHelper reports one. The marker is never set
     * back to hidden here, so once shown it stays visible while the activity lives.
     */
    private void saveDesktopSettingModel()
    {
        boolean isBlured = LauncherConfig.isBlurWallpaperSettings(this);
        blurSwitch.setChecked(isBlured);
        boolean haveUpdate = LiveSdkHelper.isAvailable(this);
        if(haveUpdate){
            ((ImageView)findViewById(R.id.desksetting_screen_item_update_id)).setVisibility(View.VISIBLE);
        }
    }

}
