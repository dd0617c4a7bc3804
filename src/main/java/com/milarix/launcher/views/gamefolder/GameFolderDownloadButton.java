/*
 * Download/install/open button tied to one AppData. Two sources drive it: the SDK status observer,
 * which updates progress and the download or install label, and a package-added broadcast, which
 * switches the label to open. Both are registered through FolderCallbackAdapter. Both post their
 * UI changes to the GL thread and skip them once the button is disposed. unregisterListeners,
 * called from dispose, detaches both.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milarix.uiengine.Gdx;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher3.changhong.R;
import com.milarix.uiengine.nodes.UINineSprite;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;

public class GameFolderDownloadButton extends GameFolderButton {

    /**
     * Set through setApp. Both listeners compare incoming package names with it and do nothing
     * while it is null.
     */
    private AppData app;

    BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The package name is the scheme-specific part of the broadcast's package: data
                // URI. The label text changes, but its hidden or shown state does not.
                String pkg = intent.getData().getSchemeSpecificPart();
                if (app != null) {
                    String appPackage = app.getPackageName();
                    if (pkg.equals(appPackage)) {
                        final String openStr = context.getString(R.string.game_folder_open);
                        if (Gdx.cntx != null) {
                            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDisposed()) {
                                        setLabelText(openStr);
                                    }
                                }
                            });

                        }
                    }
                }
            }
        }
    };

    private FolderCallbackAdapter callback;

    /**
     * With a null callback, no observer or receiver is registered. appStatusListener is a field
     * initializer, so it is already set when the constructor body runs.
     */
    public GameFolderDownloadButton(String labelText, float textFontSize, UINineSprite bg, UINineSprite pbg,
            FolderCallbackAdapter callback) {
        super(labelText, textFontSize, bg, pbg);
        this.callback = callback;
        if (this.callback != null) {
            this.callback.addNqSdkObserver(appStatusListener);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            this.callback.registerReceiver(packageReceiver, filter);
        }
    }

    private DefaultListener appStatusListener = new DefaultListener() {
        @Override
        public void onAppStatusChange(AppData appData, final AppStatus appstatus) {
            // Progress is a percentage: it is divided by 100 before use, so 45 makes the bar 0.45
            // of the button width.
            final float progress = appstatus.getProgress();
            String packageName = appData.getPackageName();
            // The app is read once into current, and the package comparison uses this snapshot.
            final AppData current = app;
            if (current != null && packageName.equals(current.getPackageName())) {
                if (Gdx.cntx != null) {
                    Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            if (Gdx.cntx != null) {
                                Context context = (Context) Gdx.cntx.getApplicationContext();
                                if (!isDisposed()) {
                                    // Status NONE restores the shown download label over a full
                                    // bar. Any other status hides the label and shows progress.
                                    // Progress of 100 or more, or status DOWNLOADED, shows the
                                    // install label again over the bar. The English text is used
                                    // only when there is no context.
                                    if (appstatus.getStatus() == AppStatus.NONE) {
                                        String downloadStr = "Download";
                                        if (context != null) {
                                            downloadStr = context.getString(R.string.game_folder_download);
                                        }
                                        setLabelText(downloadStr);
                                        showLabel();
                                        setProgress(1f);
                                    } else {
                                        hideLabel();
                                        setProgress(progress / 100);

                                        // At 100 percent, or once DOWNLOADED, the install label is
                                        // shown again over the bar.
                                        if (progress >= 100) {
                                            String installStr = "Install";
                                            if (context != null) {
                                                installStr = context.getString(R.string.game_folder_install);
                                            }
                                            setLabelText(installStr);
                                            showLabel();
                                        }

                                        if (appstatus.getStatus() == AppStatus.DOWNLOADED) {
                                            String installStr = "Install";
                                            if (context != null) {
                                                installStr = context.getString(R.string.game_folder_install);
                                            }
                                            setLabelText(installStr);
                                            showLabel();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    public void setApp(AppData app) {
        this.app = app;
    }

    /**
     * Detaches both listeners; with no callback there is nothing to remove.
     */
    public void unregisterListeners() {
        if (callback != null) {
            callback.removeNqSdkObserver(appStatusListener);
            callback.unregisterReceiver(packageReceiver);
        }
    }

    @Override
    public void dispose() {
        // Listeners are removed before the base dispose so no new status or package updates
        // arrive. Runnables already posted still check isDisposed.
        unregisterListeners();
        super.dispose();
        app = null;
    }

    public void setLabelText(String labelText) {
        if (label != null) {
            label.setString(labelText);
        }
    }

    /**
     * The background is placed at the button's origin with its anchor point ignored.
     */
    public void addBackground(UINineSprite spriteBg) {
        this.addChild(spriteBg);
        spriteBg.ignoreAnchorPointForPosition(true);
        spriteBg.setPosition(0, 0);
    }

}
