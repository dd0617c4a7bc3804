/*
 * Base settings screen for the launcher desktop. It backs up the launcher database to external
 * storage and restores it, resets to defaults, and applies choices returned by the effect,
 * nature-effect and enter-drawer transition pickers. Subclasses supply ids through the four
 * abstract getters, which onCreate reads once. Subclasses may also assign the hint views, and the
 * update methods skip any view that is still null. Backup runs on a worker thread and reports
 * through messageHandler. Restore and reset change the data, then start the home activity and end
 * the process so the data is reloaded.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.dialog.CommonDialog;
import com.milarix.launcherframework.screentransition.ScreenTransitionManager;
import com.milarix.launcherframework.utils.EffectLoader;
import com.milarix.launcherframework.utils.FileUtils;
import com.milarix.launcherframework.utils.NatureEffects;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.utils.ToastHelper;
import com.milarix.launcherframework.utils.TransitionLoader;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class LFDesktopSettingActivity extends Activity {
    protected TextView backupHintView;
    protected TextView restoreHintView;
    protected TextView effectHintView;
    protected TextView natureEffectHintView;
    /**
     * Effect group id passed to EffectLoader when a picked list position is turned into an effect
     * id and title.
     */
    protected int effectId;
    protected int defaultEffectId;
    protected int animationId;
    protected int natureEffectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The abstract getters are called once here, so any subclass state they depend on must be
        // ready before super.onCreate runs.
        effectId = getEffectIds();
        defaultEffectId = getDefaultEffectId();
        animationId = getAnimationId();
        natureEffectId = getNatureEffectId();

        // This does nothing unless effectHintView was assigned before this point. A subclass that
        // sets the view later needs to call updateEffectHint again.
        updateEffectHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a canceled result, such as the Cancel button of the
        // transition chooser, changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:{
                    // If the extra is missing, position 0 is used, which is the first list entry.
                    int itemPosition = data.getIntExtra("list_position", 0);
                    int effectValue = EffectLoader.getEffectId(this, effectId, itemPosition);
                    String effectName = getString(R.string.lf_settings_current_effect) + EffectLoader.getEffectTitle(this, effectId, itemPosition).toString();
                    // A -1 effect id is never stored; 2147483646 is saved in its place.
                    if (-1 == effectValue) effectValue = 2147483646;
                    WorkspacePreferences.setEffectsPosition(this, effectValue);
                    WorkspacePreferences.setEffectsName(this, effectName);
                    break;
                }
                case 106:{
                    int index = data.getIntExtra("nature_effect_list_position", 0);

                    // The list position is mapped to a nature effect id before it is stored, so
                    // the saved value is an id, not an index.
                    int natureEffectValue = NatureEffects.getNatureEffectId(this, index);

                    LauncherConfig.setNatureEffectId(this, natureEffectValue);

                    natureEffectHintView.setText(getString(R.string.lf_settings_current_effect) + NatureEffects.getNatureEffectTitle(this, index));

                    break;
                }
                case 105: {
                    // Reads the extra set by LFChooseEnterDrawerTransitionActivity. The position
                    // becomes a transition id, which is saved in LauncherConfig and also applied
                    // at once to ScreenTransitionManager.
                    int itemPosition = data.getIntExtra("animation_list_position", 0);
                    int transitionActionValue = TransitionLoader.getTransitionId(this, itemPosition);
                    LauncherConfig.setEnterDrawerAnimation(this, transitionActionValue);
                    ScreenTransitionManager.setTransitionAction(transitionActionValue);
                    effectHintView.setText(getString(R.string.lf_settings_current_effect) + TransitionLoader.getTransitionTitle(this, itemPosition));
                    break;
                }
                default:
                    break;
            }
        }
    }

    protected void showBackupDialog() {
        // When storage is not mounted, checkSdCardAvailable has already queued the no-SD toast, so
        // this only returns.
        if (!checkSdCardAvailable()) {
            return;
        }

        // hasBackupFile chooses between two content strings below; the title is the same in both
        // cases.
        final CommonDialog backupDialog = new CommonDialog(this,
                R.style.commonDialogBackground);
        //检查是否存在备份文件
        if (!hasBackupFile()) {
            backupDialog.setTitleAndContent(
                    R.string.lf_settings_backup_title_back,
                    R.string.lf_settings_backup_to_sd_first);
        } else {
            backupDialog.setTitleAndContent(
                    R.string.lf_settings_backup_title_back,
                    R.string.lf_settings_backup_to_sd);
        }

        backupDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action,
                new CommonDialog.PositiveClickListener() {

                    @Override
                    public void onClick(View dialog) {
                        // The copy runs on a worker thread, and its result arrives later as a
                        // toast through messageHandler.
                        startBackupThread();
                        backupDialog.dismiss();
                    }
                });
    }

    protected void showRestoreDialog() {
        if (!checkSdCardAvailable()) {
            return;
        }

        // When there is no backup, the hints are refreshed to show that the file is missing before
        // returning.
        if (!hasBackupFile()) {
            String resultStr = getString(R.string.lf_settings_backup_not_exist);
            Toast.makeText(LFDesktopSettingActivity.this, resultStr, Toast.LENGTH_SHORT).show();
            updateBackupHint();
            updateRestoreHint();
            return;
        }

        final CommonDialog unbackupDialog = new CommonDialog(this,
                R.style.commonDialogBackground);
        unbackupDialog.setTitleAndContent(R.string.lf_settings_backup_title_restore,
                R.string.lf_settings_backup_restore_summary);
        unbackupDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action,
                new CommonDialog.PositiveClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On success, the home activity is started and the process is ended, so a
                        // new process opens the copied database files. dismiss is reached only
                        // when the restore fails.
                        if (restoreDatabase()) {
                            // 重启以加载数据
                            Intent restartIntent = new Intent(Intent.ACTION_MAIN);
                            restartIntent.addCategory(Intent.CATEGORY_HOME);
                            // Limiting the intent to this package makes this launcher's own home
                            // activity handle it.
                            restartIntent.setPackage(getPackageName());
                            startActivity(restartIntent);

                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }
                        unbackupDialog.dismiss();
                    }
                });
    }

    protected void showRestoreDefaultsDialog() {
        final CommonDialog restoreDefaultsDialog = new CommonDialog(this, R.style.commonDialogBackground);
        restoreDefaultsDialog.setTitleAndContent(R.string.lf_settings_restore_defaults, R.string.lf_settings_restore_defaults_summary);
        restoreDefaultsDialog.setPositiveButton(R.string.lq_commonui_dialog_string_ok_action, new CommonDialog.PositiveClickListener() {
            @Override
            public void onClick(View view) {
                restartLauncher();
                restoreDefaultsDialog.dismiss();
            }
        });
    }

    protected void restartLauncher() {
        // The reset must finish before the restart so that the new process loads the default data.
        DatabaseReset.resetToDefault(this);

        //重启以加载数据
        Intent restartIntent = new Intent(Intent.ACTION_MAIN);
        restartIntent.addCategory(Intent.CATEGORY_HOME);
        restartIntent.setPackage(getPackageName());
        startActivity(restartIntent);

        Process.killProcess(Process.myPid());
        System.exit(0);
    }


    private boolean checkSdCardAvailable() {
        boolean sdCardExist = true;
        // During backup this runs on the worker thread, which is why it reports through
        // messageHandler instead of showing a toast directly.
        if (!StoragePaths.isExternalStorageMounted()) {
            messageHandler.sendEmptyMessage(SD_NO_MOUNTED);
            sdCardExist = false;
        }
        return sdCardExist;
    }

    protected boolean hasBackupFile() {
        boolean fileExist = false;
        String storageRoot = StoragePaths.getStorageRoot(this);
        // An empty storage root counts as having no backup and shows the no-SD toast.
        if (TextUtils.isEmpty(storageRoot)) {
            ToastHelper.showToast(this, R.string.lf_settings_restore_no_sd);
        } else {
            File backupDbFile = new File(StoragePaths.getBackupDir(this), "launcher.db");
            if (backupDbFile.exists()) {
                fileExist = true;
            }
        }

        return fileExist;
    }

    /**
     * Message codes posted to messageHandler. SUCCESS also refreshes both hints so the new backup
     * time and restore text appear.
     */
    private static final int SUCCESS = 1000;
    private static final int FAILURE = 1001;
    private static final int SD_NO_MOUNTED = 1002;

    /**
     * This handler is created while the activity is constructed, so it is bound to that thread's
     * looper. Messages from the backup worker are handled there, where toasts and view updates
     * run.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
                updateBackupHint();
                updateRestoreHint();
                Toast.makeText(LFDesktopSettingActivity.this, R.string.lf_settings_backup_success, Toast.LENGTH_SHORT).show();
            } else if (msg.what == FAILURE) {
                Toast.makeText(LFDesktopSettingActivity.this, R.string.lf_settings_backup_fail, Toast.LENGTH_SHORT).show();
            } else if (msg.what == SD_NO_MOUNTED) {
                Toast.makeText(LFDesktopSettingActivity.this, R.string.lf_settings_no_sdcard_content, Toast.LENGTH_SHORT).show();
            }
        }

    };

    private void startBackupThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                backupDatabase();
            }
        }).start();
    }

    /**
     * The home screen and screen count are written into the provider first. The copied database
     * directory then carries them, and a restore can put them back into WorkspacePreferences.
     */
    protected void backupDatabase() {
        if (checkSdCardAvailable()) {
            saveDesktopSettingModel();

            // The whole directory that holds launcher.db is copied, not just that file.
            String srcPath = getDatabasePath("launcher.db").getParent();
            String newPath = StoragePaths.getBackupDir(this);
            boolean backupSuccess = FileUtils.copyDirectory(srcPath, newPath, true);
            if (backupSuccess) {
                messageHandler.sendEmptyMessage(SUCCESS);
            } else {
                messageHandler.sendEmptyMessage(FAILURE);
            }
        }
    }

    protected boolean restoreDatabase() {
        String databasePath = getDatabasePath("launcher.db").getParent();

        boolean restoreSuccess = true;
        // Copies the backup directory over the live database directory. The failure toast runs on
        // the caller's thread, which is the dialog click handler.
        boolean copySuccess = FileUtils.copyDirectory(StoragePaths.getBackupDir(this), databasePath, true);
        if (!copySuccess) {
            restoreSuccess = false;
            Toast.makeText(this, getString(R.string.lf_settings_restore_fail), Toast.LENGTH_SHORT).show();
        }

        if (restoreSuccess) {
            // Reads the home screen and screen count through the provider after the copy. A null
            // model leaves the preferences unchanged.
            applyDesktopSettingModel();
        }

        return restoreSuccess;
    }

    private void saveDesktopSettingModel() {
        DesktopSettingStore.saveToProvider(this);
    }

    private void applyDesktopSettingModel() {
        DesktopSettingModel settingModel = DesktopSettingStore.loadFromProvider(this);

        if (settingModel != null) {
            WorkspacePreferences.setDefaultScreen(this, settingModel.homeScreen);
            WorkspacePreferences.setScreenCount(this, settingModel.screenCount);
        }
    }

    protected void updateBackupHint() {
        if (backupHintView != null) {
            File backupDbFile = new File(StoragePaths.getBackupDir(this), "launcher.db");
            String backupHintSummary = "";
            if (!backupDbFile.exists()) {
                backupHintSummary = getString(R.string.lf_settings_backup_not_exist);
            } else {
                // The modification time of the backup file is shown in local time after the
                // latest-backup label, as year/month/day and 24-hour time.
                long fileTime = backupDbFile.lastModified();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(fileTime);

                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                backupHintSummary = getString(R.string.lf_settings_backup_latest) + "  "
                        + sDateFormat.format(cal.getTime());
            }
            backupHintView.setText(backupHintSummary);
        }
    }

    protected void updateRestoreHint() {
        if (restoreHintView != null) {
            File backupDbFile = new File(StoragePaths.getBackupDir(this), "launcher.db");
            String restoreHintSummary = "";
            if (backupDbFile.exists()) {
                restoreHintSummary = getString(R.string.lf_settings_key_restore);
            } else {
                restoreHintSummary = getString(R.string.lf_settings_key_restore_not_exist);
            }
            restoreHintView.setText(restoreHintSummary);
        }
    }

    protected void updateEffectHint() {
        if (effectHintView != null) {
            effectHintView.setText(getString(R.string.lf_settings_current_effect) + TransitionLoader.findTransitionTitleById(this, LauncherConfig.getEnterDrawerAnimation(this)));
        }
    }

    /**
     * These four hooks are read once in onCreate. This class uses only effectId; defaultEffectId,
     * animationId and natureEffectId are stored for subclasses.
     */
    protected abstract int getEffectIds();

    protected abstract int getDefaultEffectId();

    protected abstract int getAnimationId();

    protected abstract int getNatureEffectId();
}
