package com.android.launcher.sdk10;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcherframework.utils.CrashReporter;
import com.milarix.launcherframework.views.hotseat.HotseatManager;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;

/**
 * The launcher process: sets up the resource, icon, hotseat and widget managers, and keeps the
 * icon cache, the model (made by createModel(), which a subclass may replace) and the launcher provider. The
 * model hears of package changes, external apps and wallpaper changes.
 */
public class LauncherApplication extends Application {
    protected IconCache iconCache;
    protected LauncherModel model;
    private LauncherProvider launcherProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        ResourceManager.setup(this);
        IconManager.init(this);
        HotseatManager.init(this);
        WidgetManager.setup();
        CellLayoutConfig.initialize();

        iconCache = new IconCache(this);
        model = createModel();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(model, filter);
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(model, filter);
    }

    protected LauncherModel createModel() {
        return new LauncherModel(this, iconCache);
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    void setLauncherProvider(LauncherProvider provider) {
        launcherProvider = provider;
    }

    public LauncherProvider getLauncherProvider() {
        return launcherProvider;
    }
}
