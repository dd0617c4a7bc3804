/*
 * Keeps the launcher's in-memory model of desktop items, folders, widgets and installed apps, and
 * saves edits to the favorites and dashboard tables through a ContentResolver. Writes, loader runs
 * and package updates are all queued on one shared HandlerThread through workerHandler, so
 * immediately posted work runs in the order it was posted. Results reach the attached Callbacks
 * through taskRunner. bindCallbacks must come first: it stores the launcher weakly and posts a
 * StartupLoaderTask that fills the lists without binding. startLoader then posts a LoaderTask that
 * loads whatever is still marked unloaded and binds it in a fixed order, while package broadcasts
 * become PackageChangeTasks that update AllAppsList, clear the loaded flags and push adds, updates
 * and removals to the launcher.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginLoader;
import com.milarix.engine.framework.util.ReflectUtils;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.language.LanguageStrings;
import com.milarix.launcherframework.launcher.LauncherFeatures;
import com.milarix.launcherframework.utils.HiddenPackages;
import com.milarix.launcherframework.utils.ItemInfoPrefs;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.hotseat.HotseatManager;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.plugins.widget.LauncherWidgetInfo;
import com.milarix.launcherframework.views.plugins.widget.WidgetHelper;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * As a BroadcastReceiver the model hears package and wallpaper broadcasts in onReceive. The same
 * instance owns the lists that the loader tasks fill and bind, and a new load clears and refills
 * them in place instead of replacing them.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final String LOG_TAG = "Launcher.Model";

    /**
     * Desktop item count seen by the first bindWorkspace that found a non-zero count. Being
     * static, it is shared by every model instance and stays fixed once it is non-zero.
     */
    private static int firstLoadSize = 0;

    /**
     * One thread serves every instance: the static database helpers, loader tasks and package
     * tasks all queue on it, so an immediately posted runnable always runs after those posted
     * before it.
     */
    private static final HandlerThread loaderThread = new HandlerThread("launcher-loader");

    private static final Handler workerHandler;

    static final ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

    private LoaderTask loaderTask;
    private StartupLoaderTask startupTask;

    /**
     * Guards loaderTask, startupTask, callbacksRef and the loaded flags while startLoader,
     * stopLoader, bindCallbacks and resetLoadedState change them.
     */
    private final Object lock = new Object();

    /**
     * Delivers binding runnables to the launcher. LoaderTask posts one runnable per binding stage
     * and uses postIdle for its closing garbage collection when it was not cancelled.
     */
    private DeferredHandler taskRunner = new DeferredHandler();

    /**
     * Items in containers -100 and -101, folders included. loadWorkspace clears and refills it,
     * and bindWorkspace hands this same list, not a copy, to bindDesktopItems.
     */
    final ArrayList<ItemInfo> desktopItems = new ArrayList<ItemInfo>();

    final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<LauncherAppWidgetInfo>();

    /**
     * Folders keyed by row id. getOrCreateFolder also inserts here, so a folder can be present
     * before its own row is read, as soon as a child row names it as its container.
     */
    final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();

    /**
     * Last widget and shortcut list that a DelayedLoaderTask bound. It starts empty, so the first
     * delayed run binds whenever the query returns anything at all.
     */
    final ArrayList<Object> appWidgetsAndShortcuts = new ArrayList<Object>();
    /**
     * Shortcuts for apps that isAppHidden reports as hidden. The loader and package tasks add to
     * it and a removal runnable prunes it, all while holding the list's own monitor.
     */
    final ArrayList<ItemInfo> specialFolderItems = new ArrayList<ItemInfo>();

    /**
     * Plugin widget rows of itemType 8 that loadWorkspace placed; bindWorkspace copies them into
     * an ItemInfo list before binding.
     */
    final ArrayList<LauncherWidgetInfo> pluginWidgets
            = new ArrayList<LauncherWidgetInfo>();
    
    // Native widget plugins
    final List<Plugin> nativeWidgets
            = new ArrayList<Plugin>();

    /**
     * Each flag is set only after a load that finished uncancelled. resetLoadedState clears
     * allAppsLoaded and workspaceLoaded; no code here clears widgetsLoaded or nativeWidgetsLoaded,
     * so those two lists load at most once per model.
     */
    private boolean allAppsLoaded;
    private boolean workspaceLoaded;
    private boolean widgetsLoaded;
    private boolean nativeWidgetsLoaded;

    /**
     * Held weakly so the model does not keep a destroyed launcher reachable. Each binding stage
     * captures its value and compares it later, so bindings meant for a replaced launcher are
     * dropped.
     */
    private WeakReference<Callbacks> callbacksRef;

    protected final LauncherApplication launcherApp;

    private AllAppsList allAppsList;
    private IconCache iconCache;

    /**
     * Mobile country code read from the configuration once, in the constructor; later
     * configuration changes do not update it.
     */
    protected int mcc;

    /**
     * Cached result of getWidgetsAndShortcuts. It is filled on the first loadWidgetsAndShortcuts,
     * and every later load binds it as it stands.
     */
    final ArrayList<Object> widgetsAndShortcutsList = new ArrayList<Object>();

    static {
        // Starting the thread in the static initializer means getLooper returns a live looper
        // before any static helper can post to workerHandler.
        loaderThread.start();
        workerHandler = new Handler(loaderThread.getLooper());
    }

    public LauncherModel(LauncherApplication app, IconCache iconCache) {
        launcherApp = app;
        // AllAppsList receives the same icon cache as the shortcut builders, so app entries and
        // shortcuts draw their icons from one cache.
        allAppsList = new AllAppsList(iconCache);
        this.iconCache = iconCache;

        final Resources res = app.getResources();
        final Configuration config = res.getConfiguration();

        mcc = config.mcc;
    }

    /**
     * A target container of ItemInfo.NO_ID is ignored. An item whose container is NO_ID is
     * inserted with a new id, an item in container -200 is never moved, and any other item is
     * updated.
     */
    public static void moveItemToContainer(final Context context, final ItemInfo item,
            final long container, final int screen, final int cellX, final int cellY) {
        if (container == ItemInfo.NO_ID) {
            return;
        }

        // An item that was never saved still has container NO_ID, so it is inserted with
        // addItemToDatabase, which also gives it an id; notify false selects the no-notify URI.
        if (item.container == ItemInfo.NO_ID) {
            addItemToDatabase(context, item, container, screen, cellX, cellY, false);
        } else {
            if (item.container == -200L) {
                return;
            }
            moveItemInDatabase(context, item, container, screen, cellX, cellY);
        }
    }

    /**
     * The in-memory container, screen and cell change at once, but the row is written later on the
     * worker thread, so a query made right after this call can still see the old values. Spans are
     * not written.
     */
    public static void moveItemInDatabase(Context context, ItemInfo item, long container,
            int screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;

        // The row is addressed by item.id, so an item that was never inserted matches no row and
        // the update changes nothing.
        final Uri uri = LauncherSettings.FavoritesColumns.getFavoriteUri(item.id, false);
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();

        values.put("container", item.container);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("screen", item.screen);

        workerHandler.post(new Runnable() {
            public void run() {
                try {
                    cr.update(uri, values, null, null);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Works like moveItemInDatabase but also stores the spans. The Log.d line records the old and
     * new position before the item's fields are overwritten and the write is queued.
     */
    public static void modifyItemInDatabase(Context context, ItemInfo item, long container,
            int screen, int cellX, int cellY, int spanX, int spanY) {
        String transaction = "DbDebug    Modify item in db, id: " + item.id + " ("
                + item.container + ", " + item.screen + ", " + item.cellX + ", " + item.cellY
                + ") --> " + "(" + container + ", " + screen + ", " + cellX + ", " + cellY + ")";
        Log.d(LOG_TAG, transaction);
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = spanX;
        item.spanY = spanY;
        item.screen = screen;

        final Uri uri = LauncherSettings.FavoritesColumns.getFavoriteUri(item.id, false);
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();

        values.put("container", item.container);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        values.put("screen", item.screen);

        workerHandler.post(new Runnable() {
            public void run() {
                cr.update(uri, values, null, null);
            }
        });
    }

    /**
     * Rewrites the whole row from toContentValues, then lets putCellPosition set the cell columns.
     * loadWorkspace uses it to save a replacement hotseat intent or a newly allocated widget id.
     */
    static void updateItemInDatabase(Context context, final ItemInfo item) {
        final Uri uri = LauncherSettings.FavoritesColumns.getFavoriteUri(item.id, false);
        final ContentResolver cr = context.getContentResolver();

        final ContentValues values = new ContentValues();
        item.toContentValues(values);
        item.putCellPosition(values, item.cellX, item.cellY);

        workerHandler.post(new Runnable() {
            public void run() {
                cr.update(uri, values, null, null);
            }
        });
    }

    /**
     * Queries on the calling thread. A row matches only when both the title and the intent's
     * toUri(0) string are equal, so the same target saved with other intent flags is not found.
     * Any failure is logged and reported as false.
     */
    static boolean hasShortcutWithTitle(Context context, String title, Intent intent) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(LauncherSettings.FavoritesColumns.CONTENT_URI_NOTIFY, new String[] {
                    "title", "intent"
            }, "title=? and intent=?", new String[] {
                    title, intent.toUri(0)
            }, null);
            result = c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Matches a row holding either intent's toUri(0) string. Any failure, including a null intent
     * converted inside the try, is caught and reported as false.
     */
    public static boolean shortcutExists(Context context, Intent intent, Intent intent2) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(LauncherSettings.FavoritesColumns.CONTENT_URI_NOTIFY,
                    new String[] {
                        "intent"
                    }, "intent=? or intent=?", new String[] {
                            intent.toUri(0), intent2.toUri(0)
                    }, null);
            result = c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.i("jdoe", "LauncherModel.shortcutExists()==intent2==" + result);
        return result;
    }

    /**
     * The new id comes synchronously from the provider before the insert is queued, so the caller
     * can use item.id at once even though the row appears later. Ids that
     * FavoritesColumns.isSpecialId accepts are kept as they are.
     */
    public static void addItemToDatabase(Context context, final ItemInfo item, final long container,
            final int screen, final int cellX, final int cellY, final boolean notify) {
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        item.screen = screen;
        // A DashItemInfo also gets its metadata row in the dashboard table; that insert is queued
        // ahead of the favorites insert on the same thread.
        if (item instanceof DashItemInfo) {
            addDashboardItemToDatabase(context, (DashItemInfo) item);
        }
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();

        // toContentValues runs before the id is settled, so _id is put afterwards to carry the
        // final value.
        item.toContentValues(values);
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        if (!LauncherSettings.FavoritesColumns.isSpecialId(item.id)) {
            item.id = app.getLauncherProvider().generateNewId();
        }

        values.put("_id", item.id);

        item.putCellPosition(values, item.cellX, item.cellY);

        workerHandler.post(new Runnable() {
            public void run() {
                // notify chooses between the two favorites URIs; loadWorkspace queries
                // CONTENT_URI_NOTIFY.
                cr.insert(notify ? LauncherSettings.FavoritesColumns.CONTENT_URI_NOTIFY
                        : LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, values);
            }
        });
    }

    /**
     * Packs container, screen, cellX and cellY into one int, eight bits each from high to low,
     * each value keeping only its low byte. Example: container -100 (low byte 0x9C), screen 2 and
     * cell (3,1) give 0x9C020301, and screen 257 packs the same as screen 1.
     */
    public static int packCoordinates(long container, int screen, int localCellX,
            int localCellY, int spanX, int spanY) {
        return ((int) container & 0xff) << 24 | (screen & 0xff) << 16 | (localCellX & 0xff) << 8
                | localCellY & 0xff;
    }

    /**
     * Deletes only the row for item.id; rows inside a folder stay, which deleteItemAndChildren
     * handles.
     */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uriToDelete = LauncherSettings.FavoritesColumns.getFavoriteUri(item.id, false);

        workerHandler.post(new Runnable() {
            public void run() {
                cr.delete(uriToDelete, null, null);
            }
        });
    }

    /**
     * Deletes the folder row, then every row whose container equals the folder id, inside one
     * queued runnable so the two deletes run back to back. loadWorkspace calls it for folders in
     * container -200 when LauncherFeatures.isSpecialContainerDisabled is true.
     */
    public static void deleteItemAndChildren(Context context, final FolderInfo info) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uriToDelete = LauncherSettings.FavoritesColumns.getFavoriteUri(info.id, false);

        workerHandler.post(new Runnable() {
            public void run() {
                cr.delete(uriToDelete, null, null);

                cr.delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY,
                        "container=" + info.id, null);
            }
        });
    }

    /**
     * Must precede startLoader, which does nothing while callbacksRef is empty. A pending
     * StartupLoaderTask is cancelled and the launcher is stored weakly. The launcher also serves
     * as the Context of a new StartupLoaderTask, which preloads workspace, apps and widget lists
     * without binding, so the later LoaderTask finds them loaded.
     */
    public void bindCallbacks(Launcher callbacks) {
        synchronized (lock) {
            LoaderTask oldTask = startupTask;
            if (oldTask != null) {
                oldTask.cancel();
            }
            callbacksRef = new WeakReference<Callbacks>(callbacks);
            startupTask = new StartupLoaderTask(callbacks, true);
            workerHandler.post(startupTask);
        }
    }

    /**
     * Runs for every registered broadcast. Package events become PackageChangeTasks queued through
     * postTask, and the wallpaper event goes straight to the attached launcher.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive intent=" + intent);

        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The package name is the scheme-specific part of the data URI. Empty names, packages
            // that HiddenPackages hides and the launcher's own package end the handling here.
            final String packageName = intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            int op = 0;

            if (packageName == null || packageName.length() == 0) {
                return;
            }

            if (HiddenPackages.isHiddenPackage(context, packageName)) {
                return;
            }

            if (packageName.equals(context.getPackageName())) {
                return;
            }

            // Op codes: CHANGED gives 2; REMOVED gives 3 unless it is part of a replace, which is
            // dropped; ADDED gives 1, or 2 when replacing. An upgrade that sends REMOVED and then
            // ADDED with EXTRA_REPLACING therefore yields a single op 2.
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = 2;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = 3;
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (!replacing) {
                    op = 1;
                } else {
                    op = 2;
                }
            }

            if (op != 0) {
                postTask(new PackageChangeTask(op, new String[] {
                    packageName
                }));
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // Storage events carry a package list. Available maps to op 5, handled like an update;
            // unavailable maps to op 4, handled like a removal but reported as not permanent.
            String[] packages = intent.getStringArrayExtra(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            postTask(new PackageChangeTask(5, packages));
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            postTask(new PackageChangeTask(4, packages));
        } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
            // The attached launcher is told of the wallpaper change.
            Callbacks callbacks = (callbacksRef != null) ? callbacksRef.get() : null;
            if (callbacks != null) {
                callbacks.onWallpaperChanged();
            }
        }
    }

    /**
     * Does nothing unless a launcher is attached. A running LoaderTask is cancelled, and if it was
     * a launching load the new one is too, so an interrupted startup keeps default priority. After
     * the LoaderTask, three DelayedLoaderTasks are posted at 60 000, 120 000 and 180 000 ms; each
     * rebinds the widget and shortcut list when its size has changed.
     */
    public void startLoader(Context context, boolean isLaunching) {
        synchronized (lock) {
            Log.d(LOG_TAG, "startLoader isLaunching=" + isLaunching);
            if (callbacksRef != null && callbacksRef.get() != null) {
                LoaderTask oldTask = loaderTask;
                if (oldTask != null) {
                    if (oldTask.isLaunching()) {
                        isLaunching = true;
                    }
                    oldTask.cancel();
                }
                loaderTask = new LoaderTask(context, isLaunching);
                loaderThread.setPriority(Thread.MAX_PRIORITY);
                workerHandler.post(loaderTask);
                for (int i = 1; i < 4; i++) {
                    workerHandler.postDelayed(new DelayedLoaderTask(context, isLaunching), i * 60000L);
                }
            }
        }
    }

    /**
     * Only sets the flag on the current LoaderTask; its loops and stages see it between rows or
     * stages. DelayedLoaderTasks that are already queued still run.
     */
    public void stopLoader() {
        synchronized (lock) {
            if (loaderTask != null) {
                loaderTask.cancel();
            }
        }
    }

    /**
     * Clearing a flag makes the next LoaderTask or StartupLoaderTask reload that part instead of
     * only rebinding it. PackageChangeTask clears both after each package event.
     */
    public void resetLoadedState(boolean resetAllAppsLoaded, boolean resetWorkspaceLoaded) {
        synchronized (lock) {
            if (resetAllAppsLoaded) {
                allAppsLoaded = false;
            }
            if (resetWorkspaceLoaded) {
                workspaceLoaded = false;
            }
        }
    }

    /**
     * Before the first all-apps load completes, the task is delayed 3000 ms. On arrival it still
     * returns at once if allAppsList is empty.
     */
    void postTask(PackageChangeTask task) {
        if (!allAppsLoaded) {
            workerHandler.postDelayed(task, 3000L);
        } else {
            workerHandler.post(task);
        }
    }

    /**
     * Combines installed AppWidgetProviderInfo entries, added only when LauncherUtils.isSystemApp
     * is true, with ResolveInfo entries for ACTION_CREATE_SHORTCUT activities. With sort set the
     * mix is ordered by WidgetComparator; an IllegalArgumentException is logged and whatever was
     * gathered so far is returned.
     */
    public static ArrayList<Object> getSortedWidgetsAndShortcuts(Context context, boolean sort) {
        ArrayList<Object> widgetsAndShortcuts = new ArrayList<Object>();
        try {
            PackageManager packageManager = context.getPackageManager();

            if (LauncherUtils.isSystemApp(context)) {
                widgetsAndShortcuts.addAll(AppWidgetManager.getInstance(context)
                        .getInstalledProviders());
            }


            Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            widgetsAndShortcuts.addAll(packageManager.queryIntentActivities(shortcutsIntent, 0));
            if (sort) {
                Collections.sort(widgetsAndShortcuts, new WidgetComparator(packageManager));
            }
        } catch (IllegalArgumentException ex) {
            Log.e("abcdef", "LauncherModel.getSortedWidgetsAndShortcuts()====" + ex.getMessage());
        }

        return widgetsAndShortcuts;
    }

    public ArrayList<Object> getWidgetsAndShortcuts(Context context) {
        return getSortedWidgetsAndShortcuts(context, true);
    }

    /**
     * Results come grouped in the order of packageNames, each group in provider-list order, and a
     * package named twice contributes its entries twice. Widgets match on their provider's
     * package, shortcut activities on activityInfo.packageName.
     */
    public ArrayList<Object> getWidgetsForPackages(Context context, ArrayList<String> packageNames) {
        ArrayList<Object> widgetsAndShortcuts = getSortedWidgetsAndShortcuts(context, false);
        ArrayList<Object> widgets = new ArrayList<Object>();
        for (String packageName : packageNames) {
            for (Object object : widgetsAndShortcuts) {
                if (object instanceof AppWidgetProviderInfo) {
                    if (packageName.equals(((AppWidgetProviderInfo) object).provider.getPackageName())) {
                        widgets.add(object);
                    }
                } else if (object instanceof ResolveInfo) {
                    if (packageName.equals(
                            ((ResolveInfo) object).activityInfo.packageName)) {
                        widgets.add(object);
                    }
                }
            }
        }
        return widgets;
    }

    /**
     * Only AppShortcutInfo items count, and each contributes every entry of its package. Example:
     * apps A1 and A2 from package p, with one widget in p, return a two-element list holding that
     * widget twice.
     */
    public ArrayList<Object> getWidgetsForApps(Context context, ArrayList<ItemInfo> apps) {
        ArrayList<Object> widgetsAndShortcuts = getSortedWidgetsAndShortcuts(context, false);
        ArrayList<Object> widgets = new ArrayList<Object>();
        for (ItemInfo item : apps) {
            if (item instanceof AppShortcutInfo) {
                AppShortcutInfo app = (AppShortcutInfo) item;
                for (Object object : widgetsAndShortcuts) {
                    if (object instanceof AppWidgetProviderInfo) {
                        if (app.getComponentName().getPackageName().equals(((AppWidgetProviderInfo) object).provider.getPackageName())) {
                            widgets.add(object);
                        }
                    } else if (object instanceof ResolveInfo) {
                        if (app.getComponentName().getPackageName().equals(((ResolveInfo) object).activityInfo.packageName)) {
                            widgets.add(object);
                        }
                    }
                }
            }
        }
        return widgets;
    }

    /**
     * Same as the cursor variant without a cursor, so when no launcher activity matches, the title
     * falls straight back to the component class name.
     */
    public ShortcutItemInfo createAppShortcutInfo(PackageManager packageManager, Intent intent, Context context) {
        return createAppShortcutInfoFromCursor(packageManager, intent, context, null, -1, -1);
    }

    /**
     * Returns null for a null intent or component, for a package whose application is disabled,
     * and, when LauncherConfig.isAutoDeleteNotExist holds, for a component that is not among the
     * package's launcher activities; loadWorkspace then queues the row for deletion. A package
     * that cannot be found is only logged and the lookup goes on.
     */
    public ShortcutItemInfo createAppShortcutInfoFromCursor(PackageManager packageManager, Intent intent, Context context, Cursor c,
            int iconIndex, int titleIndex) {
        ShortcutItemInfo info = new ShortcutItemInfo();
        if (intent == null) {
            // If the intent is null, we can't construct a valid ShortcutInfo, so we return null
            return null;
        }

        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return null;
        }

        try {
            final PackageManager pm = packageManager;
            PackageInfo pi = pm.getPackageInfo(componentName.getPackageName(), 0);
            if (!pi.applicationInfo.enabled) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.d(LOG_TAG, "getPackInfo failed for package " + componentName.getPackageName());
        }

        info.setComponent(componentName);

        ResolveInfo resolveInfo = null;
        ComponentName oldComponent = intent.getComponent();
        // The package's activities are queried with the stored intent's action plus
        // CATEGORY_LAUNCHER; the entry whose package and class equal the stored component supplies
        // the title and icon.
        Intent newIntent = new Intent(intent.getAction(), null);
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        newIntent.setPackage(oldComponent.getPackageName());

        List<ResolveInfo> infos = packageManager.queryIntentActivities(newIntent, 0);
        if (infos != null) {
            for (ResolveInfo i : infos) {
                ComponentName cn = new ComponentName(i.activityInfo.packageName,
                        i.activityInfo.name);
                if (cn.equals(oldComponent)) {
                    resolveInfo = i;
                }
            }
        }

        if (resolveInfo != null) {
            info.title = resolveInfo.activityInfo.loadLabel(packageManager);
            info.updateIcon(resolveInfo, iconCache);
        } else if (LauncherConfig.isAutoDeleteNotExist(context)) {
            return null;
        }

        info.setIconBitmap(null);

        // Title precedence: activity label, then the cursor's title column, then the component
        // class name. Example: a component whose activity is gone and whose title column is null
        // gets its class name as title.
        if (info.title == null && c != null) {
            info.title = c.getString(titleIndex);
        }
        if (info.title == null) {
            info.title = componentName.getClassName();
        }
        // itemType 0 is the same value loadWorkspace dispatches on to reach this method.
        info.itemType = 0;

        return info;
    }

    /**
     * Builds a non-app shortcut for loadWorkspace. itemType becomes 0 when the intent is
     * ACTION_MAIN with CATEGORY_LAUNCHER and 1 otherwise. An explicit component that resolves
     * supplies the title; otherwise the cursor title is localized through LanguageStrings.
     */
    private ShortcutItemInfo createShortcutInfoFromCursor(Cursor c, Context context,
            int iconTypeIndex, int iconPackageIndex, int iconResourceIndex, int iconIndex,
            int titleIndex, Intent intent) {
        Bitmap icon = null;
        ShortcutItemInfo info = new ShortcutItemInfo();
        if (intent.getAction() != null && intent.getCategories() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)
                && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            info.itemType = 0;
        } else {
            info.itemType = 1;
        }

        if (intent != null) {
            final ComponentName component = intent.getComponent();
            if (component != null) {
                final PackageManager pm = context.getPackageManager();
                final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                if (resolveInfo != null) {
                    info.title = resolveInfo.loadLabel(pm).toString();
                }
            }
        }

        if (info.title == null) {
            info.title = LanguageStrings.getLocalizedString(context, c.getString(titleIndex));
        }
        info.intent = intent;

        // iconType 0 takes the icon from the package and resource name columns through
        // updateIconResource, with customIcon false. iconType 1 decodes the icon blob and sets
        // customIcon only when decoding succeeds. Other values leave the icon as it is.
        int iconType = c.getInt(iconTypeIndex);
        switch (iconType) {
            case 0:
                String packageName = c.getString(iconPackageIndex);
                String resourceName = c.getString(iconResourceIndex);

                info.customIcon = false;
                if (packageName != null) {
                    Intent.ShortcutIconResource iconResource = new Intent.ShortcutIconResource();
                    iconResource.packageName = packageName;
                    iconResource.resourceName = resourceName;
                    info.updateIconResource(iconResource, iconCache);
                }
                break;

            case 1:
                icon = decodeIconFromCursor(c, iconIndex);
                if (icon != null) {
                    info.customIcon = true;
                }
                break;

            default:
                break;
        }
        info.setIconBitmap(icon);

        return info;
    }

    /**
     * Returns null when the blob is null or its bytes cannot be decoded; decode exceptions are
     * swallowed.
     */
    protected Bitmap decodeIconFromCursor(Cursor c, int iconIndex) {
        byte[] data = c.getBlob(iconIndex);
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Null data raises inside the try and, like undecodable bytes, yields null.
     */
    protected Bitmap decodeIcon(byte[] data) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e1) {
        }
        return bitmap;
    }

    /**
     * A bitmap extra wins and is passed through IconManager.decorateIcon. The icon resource
     * extra is read only when there is no bitmap.
     */
    public ShortcutItemInfo createShortcutFromIntent(Context context, Intent data, Bitmap defaultIcon) {
        // Reads the standard extras that a shortcut-creating activity returns. The result is not
        // saved here; the caller still inserts it, for example with addItemToDatabase.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

        if (intent == null) {
            // If the intent is null, we can't construct a valid ShortcutInfo, so we return null
            Log.e(LOG_TAG, "Can't construct ShorcutInfo with null intent");
            return null;
        }

        ShortcutItemInfo info = null;
        Bitmap icon = null;
        boolean customIcon = false;
        Intent.ShortcutIconResource iconResource = null;
        // customIcon ends up true only for a bitmap extra; a resource icon is kept in iconResource
        // and no bitmap is set.
        info = new ShortcutItemInfo();

        if (bitmap != null && bitmap instanceof Bitmap) {
            icon = (Bitmap)bitmap;
            icon = IconManager.getInstance().decorateIcon(icon);
            customIcon = true;
        } else {
            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                try {
                    iconResource = (Intent.ShortcutIconResource)extra;
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Could not load shortcut icon: " + extra);
                }
            }
        }

        info.setIconBitmap(icon);
        info.title = title;
        info.intent = intent;
        info.customIcon = customIcon;
        info.iconResource = iconResource;

        return info;
    }

    /**
     * Called by loadWorkspace for each shortcut it keeps, before the id and position are copied
     * from the cursor; the body here is empty.
     */
    void loadShortcutIcon(Context context, ShortcutItemInfo info, Cursor c,
            int iconIndex) {
    }

    /**
     * Returns the UserFolderInfo registered under id, creating and registering an empty one when
     * the id is absent or maps to another FolderInfo type. A row can therefore name a folder
     * before the folder's own row is read, and the later row fills in the same object.
     */
    protected UserFolderInfo getOrCreateFolder(HashMap<Long, FolderInfo> folderList, long id) {
        FolderInfo folderInfo = folderList.get(id);
        UserFolderInfo userFolderInfo;

        if (folderInfo == null || !(folderInfo instanceof UserFolderInfo)) {
            folderInfo = new UserFolderInfo();
            userFolderInfo = (UserFolderInfo) folderInfo;
            if (userFolderInfo != null) {
                folderList.put(id, userFolderInfo);
            }
        } else {
            userFolderInfo = (UserFolderInfo) folderInfo;
        }
        return userFolderInfo;
    }

    /**
     * Writes container, cell and span but not screen; the in-memory cell and span change before
     * the write is queued.
     */
    public static void updateItemLayoutInDatabase(Context context, ItemInfo item, int cellX,
            int cellY, int spanX, int spanY) {
        item.spanX = spanX;
        item.spanY = spanY;
        item.cellX = cellX;
        item.cellY = cellY;
        final Uri uri = LauncherSettings.FavoritesColumns.getFavoriteUri(item.id, false);
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();

        values.put("container", item.container);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("cellX", cellX);
        values.put("cellY", cellY);

        workerHandler.post(new Runnable() {
            public void run() {
                cr.update(uri, values, null, null);
            }
        });
    }

    /**
     * Queries on the calling thread. The stored title is left-trimmed before comparing but the
     * argument is not: stored "  Mail" matches "Mail", while an argument with leading spaces never
     * matches.
     */
    public static boolean hasTitle(Context context, String title) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(LauncherSettings.FavoritesColumns.CONTENT_URI_NOTIFY, new String[] {
            "title"
        }, "ltrim(title)=?", new String[] {
            title
        }, null);
        try {
            if (cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * LIKE with the name wrapped in % is a substring test over the whole intent URI: "com.a" also
     * matches rows of "com.ab", and an underscore in the name matches any single character. An
     * empty name returns false without a query.
     */
    public static boolean hasShortcutForPackage(Context context, String packageName) {
        boolean findIt = false;
        if (TextUtils.isEmpty(packageName)) {
            return findIt;
        }
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            c = cr.query(LauncherSettings.FavoritesColumns.CONTENT_URI_NOTIFY,
                    new String[] {
                        "intent"
                    }, "intent like ?", new String[] {
                        "%" + packageName + "%"
                    }, null);
            findIt = c.moveToFirst();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return findIt;
    }

    /**
     * Returns whether the component is among the items or inside one of their folders.
     * A match found directly in the list is also removed from it.
     */
    private boolean removeComponentFromWorkspace(ArrayList<ItemInfo> items,
            String packageName, String componentName) {
        // Scanning stops at the first match. A match inside a folder leaves its contents as they
        // are, so the same component can match again later. Example: with desktop [folder{X}, Y],
        // component Y removes Y and returns true; component X returns true and removes nothing.
        boolean find = true;
        for (ItemInfo item : items) {
            if (item instanceof UserFolderInfo) {
                UserFolderInfo folderInfo = (UserFolderInfo) item;
                ArrayList<ItemInfo> contents = folderInfo.getContents();

                boolean removedFromFolder = false;
                for (ItemInfo info : contents) {
                    if (matchesComponent(info, packageName, componentName)) {
                        removedFromFolder = true;
                        break;
                    }
                }

                if (removedFromFolder) {
                    return find;
                }
            } else if (matchesComponent(item, packageName, componentName)) {
                // Found directly in the list -- remove it from the list.
                items.remove(item);
                return find;
            }
        }
        return false;
    }

    /**
     * AppShortcutInfo is read through getComponentName and ShortcutItemInfo through getComponent;
     * any other type, or a null component, never matches. Package and class must both be equal.
     */
    private boolean matchesComponent(ItemInfo one, String packageName,
            String componentName) {
    	ComponentName cn = null;
    	if (one instanceof AppShortcutInfo) {
            cn = ((AppShortcutInfo) one).getComponentName();
    	} else if (one instanceof ShortcutItemInfo) {
    		cn = ((ShortcutItemInfo) one).getComponent();
    	}

        return (cn != null) && (packageName.equals(cn.getPackageName()))
                && componentName.equals(cn.getClassName());
    }
    
    /**
     * Stores the DashItemInfo fields under the dashboard columns, some under other names:
     * className holds sortKey, size holds updateTime and version holds version3. The icon is
     * compressed only when a bitmap exists and is not recycled. intent2 and title are converted
     * before queuing, so both must be non-null.
     */
    public static void addDashboardItemToDatabase(Context context,
            DashItemInfo item) {
        final ContentValues values = new ContentValues();
        values.put("intent", item.intent2.toUri(0));
        values.put("appUrl", item.appUrl);
        values.put("categoryOne", item.categoryOne);
        values.put("categoryTwo", item.categoryTwo);
        values.put("className", item.sortKey);
        values.put("description", item.description);
        values.put("iconUrl", item.iconUrl);
        values.put("localTime", item.localTime);
        values.put("packageName", item.packageName);
        values.put("rate", item.rate);
        values.put("size", item.updateTime);
        values.put("sourceType", item.sourceType);
        values.put("titleName", item.title.toString());
        values.put("version", item.version3);
        values.put("resId", item.resId);
        Bitmap bitmap = item.getIconBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            byte[] bitmapByte = ItemInfo.compressBitmap(bitmap);
            values.put("icon", bitmapByte);
        }
        final ContentResolver cr = context.getContentResolver();
        workerHandler.post(new Runnable() {
            public void run() {
                cr.insert(LauncherSettings.DashIconColumns.contentUri, values);
            }
        });
    }

    /**
     * Removes every dashboard row for the package, queued on the worker thread after any earlier
     * writes.
     */
    public static void deleteDashboardItemsForPackage(Context context, String packageName) {
        final ContentResolver cr = context.getContentResolver();
        final Uri uriToDelete = LauncherSettings.DashIconColumns.contentUri;
        final String[] selectionArgs = new String[] {
            packageName
        };
        workerHandler.post(new Runnable() {
            public void run() {
                cr.delete(uriToDelete, "packageName=?", selectionArgs);
            }
        });
    }
    
    /**
     * Columns that loadDashboardItem requests. It looks each one up by name, so their order here
     * does not matter.
     */
    private String[] projection = new String[] {
            "intent", "appUrl",
            "categoryOne", "categoryTwo",
            "className", "description",
            "iconUrl", "localTime",
            "packageName", "rate",
            "size", "sourceType",
            "titleName", "version",
            "icon", "resId"
    };

    /**
     * Rows of itemType -999 take a localized title from the cursor and the rest of their data from
     * the dashboard table, looked up by the intent component's package. A null result makes
     * loadWorkspace queue the row for deletion.
     */
    private DashItemInfo createDashboardItem(Cursor c,
            Context context, int iconTypeIndex, int iconPackageIndex, int iconResourceIndex,
            int iconIndex, int titleIndex, Intent intent) {
        DashItemInfo info;
        info = new DashItemInfo();
        info.title = LanguageStrings.getLocalizedString(context, c.getString(titleIndex));
        info.intent = intent;
        String packageName = intent.getComponent().getPackageName();
        return loadDashboardItem(packageName, context, info);
    }

    /**
     * Fills itemInfo from the first dashboard row for the package that has a non-empty intent, and
     * returns it; rows with an empty intent are skipped. A malformed intent is logged and leaves
     * the intent null. The icon is decoded only when the blob is present. No usable row, or any
     * exception, yields null.
     */
    private DashItemInfo loadDashboardItem(String packageName,
            Context context, DashItemInfo itemInfo) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] selectionArgs = new String[] {
            packageName
        };
        Cursor cursor = contentResolver.query(LauncherSettings.DashIconColumns.contentUri,
                projection, "packageName=?", selectionArgs, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Intent intent = null;
                    String intentDescription =
                            cursor.getString(cursor.getColumnIndex("intent"));
                    if (!TextUtils.isEmpty(intentDescription)) {
                        try {
                            intent = Intent.parseUri(intentDescription, 0);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        continue;
                    }
                    itemInfo.setIntent(intent);
                    itemInfo.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
                    itemInfo.sourceType = cursor.getInt(cursor.getColumnIndex("sourceType"));
                    itemInfo.localTime = cursor.getLong(cursor.getColumnIndex("localTime"));
                    itemInfo.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    itemInfo.appUrl = cursor.getString(cursor.getColumnIndex("appUrl"));
                    itemInfo.categoryOne = cursor.getString(cursor.getColumnIndex("categoryOne"));
                    itemInfo.categoryTwo = cursor.getString(cursor.getColumnIndex("categoryTwo"));
                    itemInfo.description = cursor.getString(cursor.getColumnIndex("description"));
                    itemInfo.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    itemInfo.version3 = cursor.getString(cursor.getColumnIndex("version"));
                    itemInfo.resId = cursor.getString(cursor.getColumnIndex("resId"));
                    byte[] bitmapByte = cursor.getBlob(cursor.getColumnIndex("icon"));
                    if (bitmapByte != null) {
                        Bitmap icon = decodeIcon(bitmapByte);
                        itemInfo.setIconBitmap(icon);
                    }
                    return itemInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Returns false in this class. It is public and non-final, and loadAllAppsByBatch and
     * PackageChangeTask put an app into specialFolderItems only when it returns true.
     */
    public boolean isAppHidden(String packageName, String componentName) {
        return false;
    }
    
    /*
     * 获取特殊情况下,放在特殊文件夹的item
     */
    public ArrayList<ItemInfo> getSpecialFolderItems(long specialFolderId) {
        // Returns the shared list itself. The synchronized block covers only reading the
        // reference, not any iteration by the caller.
        synchronized (specialFolderItems) {
            return specialFolderItems;
        }
    }
    
    /**
     * Clears the list under its monitor, the same lock the loader and package tasks take when they
     * add to it.
     */
    public void clearSpecialFolderItems() {
        synchronized (specialFolderItems) {
            specialFolderItems.clear();
        }
    }
    
    /*
     * 从机桌的数据库构建ShortcutItemInfo，如果构建不了，再调用这个函数，构建出定制的应用信息
     */
    public boolean isCustomItem(Cursor cursor, Context context, int iconTypeIndex,
            int iconPackageIndex, int iconResourceIndex, int iconIndex, int titleIndex,
            Intent intent) {
        // loadWorkspace consults this only for itemType 1 rows. Returning false sends every such
        // row down the hotseat and cursor path.
        return false;
    }

    /*
     * 从机桌的数据库构建ShortcutItemInfo，如果构建不了，再调用这个函数，构建出定制的应用信息
     */
    public ShortcutItemInfo createCustomItem(Cursor cursor, Context context,
            int iconTypeIndex, int iconPackageIndex, int iconResourceIndex, int iconIndex,
            int titleIndex, Intent intent) {
        // Reached only when isCustomItem returns true; a null result makes loadWorkspace delete
        // the row.
        return null;
    }
    
    /**
     * Orders ComponentItemInfo objects by title with the default-locale Collator; any other
     * element type fails with a ClassCastException in compare.
     */
    public static class LabelComparator implements Comparator {
        private Collator collator;

        public LabelComparator() {
            collator = Collator.getInstance();
        }

        @Override
        public int compare(Object x, Object y) {
            return compareLabels((ComponentItemInfo) x, (ComponentItemInfo) y);
        }

        public final int compareLabels(ComponentItemInfo a, ComponentItemInfo b) {
            final String sA = a.title;
            final String sB = b.title;
            return collator.compare(sA, sB);
        }
    }

    /**
     * Sorts the mixed list from getSortedWidgetsAndShortcuts. Widget providers use their label
     * field; anything else is cast to ResolveInfo and its label is loaded on every comparison.
     * Both labels pass through LauncherUtils.trimString before the locale-aware Collator compares
     * them.
     */
    public static class WidgetComparator implements Comparator<Object> {
        private final PackageManager packageManager;
        private final Collator collator;

        public WidgetComparator(PackageManager pm) {
            packageManager = pm;
            collator = Collator.getInstance();
        }

        public final int compare(Object a, Object b) {
            String sA = null;
            String sB = null;
            if (a instanceof AppWidgetProviderInfo) {
                sA = ((AppWidgetProviderInfo)a).label;
            } else {
                sA = ((ResolveInfo)a).loadLabel(packageManager).toString();
            }
            sA = LauncherUtils.trimString(sA);

            if (b instanceof AppWidgetProviderInfo) {
                sB = ((AppWidgetProviderInfo)b).label;
            } else {
                sB = ((ResolveInfo)b).loadLabel(packageManager).toString();
            }
            sB = LauncherUtils.trimString(sB);
            return collator.compare(sA, sB);
        }
    }

    /**
     * Implemented by the launcher. A LoaderTask posts its calls in this order: startBinding,
     * bindDesktopItems, bindFolders, bindAppWidgets, bindPluginWidgets, onWorkspaceBound,
     * bindAllApps, bindNativeWidgets, bindWidgetsAndShortcuts, finishBinding. A stage is skipped
     * once the task is cancelled or the launcher has been replaced.
     */
    public static interface Callbacks {
        
        public void bindPluginsAdded(List<Plugin> plugins);
        public void finishBinding();
        public void startBinding();
        /**
         * loadWorkspace calls this on the loader thread to allocate a fresh widget id when a
         * stored id has no provider or when defaults are being loaded.
         */
        public LauncherAppWidgetHost getAppWidgetHost();

        public void bindWidgetsAndShortcuts(ArrayList<Object> widgets);
        public void bindNativeWidgets(List<Plugin> nativeWidgets);

        public void bindDesktopItems(ArrayList<ItemInfo> shortcuts);

        public void bindAppWidgets(ArrayList<LauncherAppWidgetInfo> appWidgets);

        public void bindFolders(HashMap<Long, FolderInfo> folders);

        public void bindPluginWidgets(ArrayList<ItemInfo> widgets);

        /**
         * Bind the items start-end from the list.
         *
         * @param shortcuts The list of shortcuts to bind.
         */
        public void bindAllApps(ArrayList<AppShortcutInfo> shortcuts);

        /**
         * permanent is true only for op 3, a package removal that is not part of a replace;
         * storage-unavailable removals pass false.
         */
        public void bindAppsRemoved(ArrayList<String> packageNames, ArrayList<ItemInfo> shortcuts,
                                    boolean permanent);

        /**
         * permanent is true only for op 1, a fresh install; updates and storage events that add
         * apps pass false.
         */
        public void bindAppsAdded(ArrayList<ItemInfo> apps, boolean permanent);

        public void onAppsAdded(ArrayList<ItemInfo> apps);

        public void bindAppsUpdated(ArrayList<ItemInfo> apps);

        public void onAppsUpdated(ArrayList<ItemInfo> apps);

        /**
         * Called with the changed package names when an event altered no app entry, for example
         * installing a package with no launcher activity.
         */
        public void bindPackagesAdded(ArrayList<String> packageNames);

        /**
         * remove package from desktop.
         */
        public void removePackagesFromWorkspace(ArrayList<String> packageNames);

        /**
         * remove package from all apps.
         */
        public void removePackagesFromAllApps(ArrayList<String> packageNames);

        public void onWorkspaceBound();

        public void onWallpaperChanged();
    }

    /**
     * One full load-and-bind pass on the loader thread. Each stage loads only when its flag says
     * so and binds only when not cancelled. The cancelled flag is polled between stages and inside
     * the workspace and all-apps loops.
     */
    private class LoaderTask implements Runnable {
        protected Context context;
        private boolean cancelled;
        private boolean isLaunching;

        LoaderTask(Context context, boolean isLaunching) {
            this.context = context;
            this.isLaunching = isLaunching;
        }

        boolean isLaunching() {
            return isLaunching;
        }

        /**
         * The flag is set only when the load was not cancelled, so an interrupted load is repeated
         * by the next task.
         */
        protected void loadWorkspaceIfNeeded() {
            if (!workspaceLoaded) {
                loadWorkspace();
                if (!cancelled) {
                    workspaceLoaded = true;
                }
            }
        }

        private void loadAndBindWorkspace() {
            Log.d(LOG_TAG, "loadAndBindWorkspace mWorkspaceLoaded=" + workspaceLoaded);
            // Load the workspace
            loadWorkspaceIfNeeded();

            if (!cancelled) {
                // Bind the workspace
                bindWorkspace();
            }
        }

        /**
         * Runs even after cancellation, but the posted runnable asks getCallbacksIfAttached, which
         * returns null once the task is cancelled.
         */
        private void bindCallbacksFinished() {
            final Callbacks oldCallbacks = callbacksRef.get();
            if (oldCallbacks == null) {
                Log.w(LOG_TAG, "LoaderTask running with no launcher");
                return;
            }
            taskRunner.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                    if (callbacks != null) {
                        callbacks.finishBinding();
                    }
                }
            });
        }

        /**
         * Workspace comes first because loadAllAppsByBatch compares apps with desktopItems. Apps,
         * plugins and the widget list follow, and finishBinding is posted last.
         */
        public void run() {
            synchronized (lock) {
                // A launching load runs at default priority and any other at background priority;
                // startLoader separately raises the loader thread's Java priority.
                Process.setThreadPriority(isLaunching ? Process.THREAD_PRIORITY_DEFAULT :
                    Process.THREAD_PRIORITY_BACKGROUND);
            }

            loadAndBindWorkspace();
            loadAllAppsAndBind();
            loadNativeWidgetsStage();
            loadWidgetsAndShortcutsStage();
            bindCallbacksFinished();

            synchronized (lock) {
                if (isLaunching) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                }
            }

            // Drops the context reference once loading is over, so the finished task no longer
            // holds it.
            context = null;

            synchronized (lock) {
                // Clears loaderTask only if no newer task has replaced it in the meantime.
                if (loaderTask == this) {
                    loaderTask = null;
                }
            }
            // A cancelled task requests collection right away; a finished one waits for postIdle.
            if (cancelled) {
                taskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        System.gc();
                    }
                });
            } else {
                taskRunner.postIdle(new Runnable() {
                    @Override
                    public void run() {
                        System.gc();
                    }
                });
            }
        }

        /**
         * Sets the flag under the task's own monitor. A loop sees it at its next check, so the
         * current row or app still completes.
         */
        public void cancel() {
            synchronized (this) {
                cancelled = true;
                notify();
            }
        }

        /**
         * Returns oldCallbacks only if the task is not cancelled and the model still points at
         * that same launcher; otherwise it returns null, and every binding runnable then skips its
         * call.
         */
        protected Callbacks getCallbacksIfAttached(Callbacks oldCallbacks) {
            Callbacks result = null;
            synchronized (lock) {
                if (cancelled) {
                    result = null;
                } else {
                    if (callbacksRef == null) {
                        result = null;
                    } else {
                        result = callbacksRef.get();
                        if (result != oldCallbacks) {
                            result = null;
                        } else if (result == null) {
                            Log.w(LOG_TAG, "no mCallbacks");
                            result = null;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Reads every favorites row into desktopItems, folders, appWidgets and pluginWidgets,
         * which are cleared first. Rows that cannot be built, overlap an earlier item, or lie in a
         * disabled container -200 are collected and deleted together at the end. A row that throws
         * is logged and skipped, and stays in the table.
         */
        protected void loadWorkspace() {
            final Context context = this.context;
            final ContentResolver contentResolver = context.getContentResolver();
            final PackageManager manager = context.getPackageManager();
            final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
            final boolean isSafeMode = manager.isSafeMode();
            // shouldLoadDefault(0) decides whether hotseat intents are substituted and whether
            // every widget is given a freshly allocated id.
            final boolean loadDefault = launcherApp.getLauncherProvider().shouldLoadDefault(0);

            desktopItems.clear();
            appWidgets.clear();
            folders.clear();
            pluginWidgets.clear();

            // Collects ids for a single delete. The prefix "_id in (" is 8 characters long, which
            // the length check after the loop relies on.
            final com.badlogic.gdx.utils.StringBuilder itemsToRemove =
                    new com.badlogic.gdx.utils.StringBuilder("_id in (");

            // The grid size comes from the portrait or the landscape defaults, whichever matches
            // the current orientation.
            final int orientation = ScreenOrientation.getScreenOrientation();
            final int cellCountX;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                cellCountX = WorkspacePreferences.getDefaultCellCountX(context);
            } else {
                cellCountX = WorkspacePreferences.getDefaultLandscapeCellCountX(context);
            }
            final int cellCountY;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                cellCountY = WorkspacePreferences.getDefaultCellCountY(context);
            } else {
                cellCountY = WorkspacePreferences.getDefaultLandscapeCellCountY(context);
            }

            // One occupancy slot per screen, column and row, plus one extra column and row. An
            // item reaching beyond that raises inside occupyCells and is treated as overlapping.
            final ItemInfo[][][] occupied = new ItemInfo[
                WorkspacePreferences.getScreenCount(context)][cellCountX + 1][cellCountY + 1];

            final Cursor cursor = contentResolver.query(
                    LauncherSettings.FavoritesColumns.CONTENT_URI_NOTIFY,
                null, null, null, null);
            // A null cursor returns with the lists already cleared.
            if (cursor == null) {
                return;
            }

            try {
                // A column that is absent throws here; the finally still closes the cursor and the
                // exception leaves loadWorkspace.
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int intentIndex = cursor.getColumnIndexOrThrow("intent");
                final int titleIndex = cursor.getColumnIndexOrThrow("title");
                final int iconTypeIndex = cursor.getColumnIndexOrThrow("iconType");
                final int iconIndex = cursor.getColumnIndexOrThrow("icon");
                final int iconPackageIndex = cursor.getColumnIndexOrThrow("iconPackage");
                final int iconResourceIndex = cursor.getColumnIndexOrThrow("iconResource");
                final int containerIndex = cursor.getColumnIndexOrThrow("container");
                final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
                final int appWidgetIdIndex = cursor.getColumnIndexOrThrow("appWidgetId");
                final int screenIndex = cursor.getColumnIndexOrThrow("screen");
                final int cellXIndex = cursor.getColumnIndexOrThrow("cellX");
                final int cellYIndex = cursor.getColumnIndexOrThrow("cellY");
                final int spanXIndex = cursor.getColumnIndexOrThrow("spanX");
                final int spanYIndex = cursor.getColumnIndexOrThrow("spanY");

                String intentDescription;
                Intent intent;

                // Stops early on cancel, leaving the lists partly filled; workspaceLoaded then
                // stays false.
                while (!cancelled && cursor.moveToNext()) {
                    ShortcutItemInfo info = null;
                    try {
                        int itemType = cursor.getInt(itemTypeIndex);
                        boolean updateDatabase = false;

                        switch (itemType) {
                            case 0:
                            case 1:
                            // Types 0, 1 and -999 all need a parsable intent. A row with an empty
                            // or malformed intent is skipped and left in the table.
                            case -999: {
                                intentDescription = cursor.getString(intentIndex);
                                if (TextUtils.isEmpty(intentDescription)) {
                                    continue;
                                }

                                try {
                                    intent = Intent.parseUri(intentDescription, 0);
                                } catch (URISyntaxException e) {
                                    continue;
                                }

                                final int container = cursor.getInt(containerIndex);
                                // Rows in container -200 are deleted when
                                // LauncherFeatures.isSpecialContainerDisabled is true; otherwise
                                // they are built but, further down, added to no list.
                                if (container == -200) {
                                    if (LauncherFeatures.isSpecialContainerDisabled(context)) {
                                        long id = cursor.getLong(idIndex);

                                        itemsToRemove.append(id).append(",");
                                        continue;
                                    }
                                }

                                // Both branches record the row's container, screen, cell and
                                // intent through ItemInfoPrefs.saveItemInfo, whether or not the
                                // shortcut could be built.
                                if (itemType == 0) {
                                    info = createAppShortcutInfoFromCursor(
                                            manager, intent, context, cursor, iconIndex, titleIndex);

                                    if (info != null) {
                                        info.intent = intent;
                                        AppShortcutInfo appInfo = new AppShortcutInfo();
                                        appInfo.container = container;
                                        appInfo.screen = cursor.getInt(screenIndex);
                                        appInfo.cellX = cursor.getInt(cellXIndex);
                                        appInfo.cellY = cursor.getInt(cellYIndex);
                                        appInfo.intent = intent;

                                        ItemInfoPrefs.saveItemInfo(context, appInfo);
                                    } else {
                                        AppShortcutInfo appInfo = new AppShortcutInfo();
                                        appInfo.container = container;
                                        appInfo.screen = cursor.getInt(screenIndex);
                                        appInfo.cellX = cursor.getInt(cellXIndex);
                                        appInfo.cellY = cursor.getInt(cellYIndex);
                                        appInfo.intent = intent;

                                        ItemInfoPrefs.saveItemInfo(context, appInfo);
                                    }
                                } else if (itemType == -999) {
                                    info = createDashboardItem(cursor, context, iconTypeIndex,
                                            iconPackageIndex, iconResourceIndex,
                                            iconIndex, titleIndex, intent);
                                } else {
                                    // For type 1 the custom hook is tried first. Otherwise, while
                                    // defaults load, a stored intent string equal to the hotseat
                                    // component at index i is replaced by resolveIntent(manager,
                                    // i) and the row is marked for rewriting. If that resolves
                                    // nothing, canResolve decides the intent, and a null result
                                    // leaves info null so the row is deleted.
                                    if (isCustomItem(cursor, context, iconTypeIndex,
                                            iconPackageIndex, iconResourceIndex,
                                            iconIndex, titleIndex, intent)) {
                                        info = createCustomItem(cursor, context, iconTypeIndex,
                                                iconPackageIndex, iconResourceIndex,
                                                iconIndex, titleIndex, intent);
                                    } else {
                                        if (loadDefault) {
                                            HotseatManager hotseatManager =
                                                    HotseatManager.getInstance();
                                            String[] components = hotseatManager.getHotseatItems();
                                            for (int i = 0, len = components.length; i < len; i++) {
                                                String component = components[i];

                                                if (intentDescription.equals(component)) {
                                                    Intent hotseatIntent = hotseatManager.resolveIntent(manager, i);
                                                    if (hotseatIntent != null) {
                                                        intent = hotseatIntent;
                                                        updateDatabase = true;

                                                        AppShortcutInfo appInfo = new AppShortcutInfo();
                                                        appInfo.container = container;
                                                        appInfo.screen = cursor.getInt(screenIndex);
                                                        appInfo.cellX = cursor.getInt(cellXIndex);
                                                        appInfo.cellY = cursor.getInt(cellYIndex);
                                                        appInfo.intent = intent;

                                                        ItemInfoPrefs.saveItemInfo(context, appInfo);
                                                    } else {
                                                        intent = hotseatManager.canResolve(manager, intent);
                                                    }

                                                    break;
                                                }
                                            }
                                        }

                                        if (intent != null) {
                                            info = createShortcutInfoFromCursor(cursor, context,
                                                    iconTypeIndex, iconPackageIndex,
                                                    iconResourceIndex, iconIndex, titleIndex,
                                                    intent);
                                        }
                                    }
                                }

                                // Launcher-style intents gain NEW_TASK and RESET_TASK_IF_NEEDED
                                // before the item is placed; other intents keep their flags.
                                if (info != null) {
                                    if (info.intent.getAction() != null
                                            && info.intent.getCategories() != null
                                            && info.intent.getAction().equals(Intent.ACTION_MAIN)
                                            && info.intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                                        info.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    }

                                    loadShortcutIcon(context, info, cursor, iconIndex);

                                    // Id and position always come from the cursor, overriding
                                    // anything the builders set.
                                    info.id = cursor.getLong(idIndex);
                                    info.container = container;
                                    info.screen = cursor.getInt(screenIndex);
                                    info.cellX = cursor.getInt(cellXIndex);
                                    info.cellY = cursor.getInt(cellYIndex);

                                    // An item that overlaps an earlier one on the desktop grid is
                                    // deleted; the row earlier in cursor order keeps its place.
                                    if (!occupyCells(occupied, info)) {
                                        long id = cursor.getLong(idIndex);

                                        itemsToRemove.append(id).append(",");
                                        continue;
                                    }

                                    // The rewrite happens only after the item has a place on the
                                    // grid, so a replaced hotseat intent is not saved for a row
                                    // that is deleted.
                                    if (updateDatabase) {
                                        updateItemInDatabase(context, info);
                                    }

                                    // Containers -100 and -101 go to desktopItems, -200 to no
                                    // list, and any other value is taken as the id of a parent
                                    // folder.
                                    switch (container) {
                                        case -101:
                                        case -100:
                                            desktopItems.add(info);
                                            break;
                                        case -200:
                                            break;
                                        default:
                                            UserFolderInfo folderInfo = getOrCreateFolder(folders, container);
                                            // When the parent folder lies in container -200, a
                                            // shortcut whose component string already appears in
                                            // it is not added again. The folder's container is
                                            // known here only if the folder's own row came earlier
                                            // in the cursor.
                                            boolean isAlrealdyInDrawerFolder = false;
                                            if (folderInfo.container == -200L) {
                                                ArrayList<ItemInfo> contents = folderInfo.getContents();
                                                for (ItemInfo itemInfo : contents) {
                                                    if (itemInfo instanceof ShortcutItemInfo &&
                                                            ((ShortcutItemInfo)itemInfo).getComponent() != null &&
                                                            ((ShortcutItemInfo)itemInfo).getComponent().flattenToString().equals(info.getComponent().flattenToString())) {
                                                        isAlrealdyInDrawerFolder = true;
                                                    }
                                                }
                                            }

                                            if (!isAlrealdyInDrawerFolder) {
                                                folderInfo.addItem(info, true, false);
                                            }
                                            break;
                                    }
                                    break;
                                } else {
                                    long id = cursor.getLong(idIndex);

                                    itemsToRemove.append(id).append(",");
                                    continue;
                                }
                            }
                            // A folder row reuses the object a child may already have created and
                            // fills in title, id and position. Containers -100 and -101 put it on
                            // the desktop, and -200 deletes it with its children when that
                            // container is disabled. For every container, getOrCreateFolder has
                            // already registered it in folders.
                            case 2: {

                                final long id = cursor.getLong(idIndex);
                                final UserFolderInfo folderInfo = getOrCreateFolder(folders, id);
                                folderInfo.title = LanguageStrings.getLocalizedTitle(context,
                                        cursor.getString(titleIndex), true);
                                folderInfo.id = id;
                                final int container = cursor.getInt(containerIndex);
                                folderInfo.container = container;
                                folderInfo.screen = cursor.getInt(screenIndex);
                                folderInfo.cellX = cursor.getInt(cellXIndex);
                                folderInfo.cellY = cursor.getInt(cellYIndex);

                                switch (container) {
                                    case -101:
                                    case -100:
                                        desktopItems.add(folderInfo);
                                        folders.put(folderInfo.id, folderInfo);
                                        break;
                                    case -200:
                                        if (LauncherFeatures.isSpecialContainerDisabled(context)) {
                                            deleteItemAndChildren(context, folderInfo);
                                        } else {
                                            folders.put(folderInfo.id, folderInfo);
                                        }
                                        break;
                                }
                                break;
                            }

                            case 4: {
                                int appWidgetId = cursor.getInt(appWidgetIdIndex);
                                final long appWidgetItemId = cursor.getLong(idIndex);

                                boolean allocatedAppWidgets = false;
                                AppWidgetProviderInfo providerInfo = widgets.getAppWidgetInfo(appWidgetId);

                                // A widget id without a provider, or any widget while defaults
                                // load, gets a fresh id from the launcher's host and is bound to
                                // the component flattened in the intent column. The reflective
                                // bindAppWidgetIdIfAllowed result decides success, and a null
                                // result falls back to LauncherUtils.bindWidgetId.
                                if (providerInfo == null || loadDefault) {
                                    final Callbacks callbacks = callbacksRef.get();

                                    if (callbacks != null) {
                                        appWidgetId = callbacks.getAppWidgetHost().allocateAppWidgetId();
                                        allocatedAppWidgets  = true;
                                        intentDescription = cursor.getString(intentIndex);
                                        boolean bindResult = false;

                                        if (!TextUtils.isEmpty(intentDescription)) {
                                            final AppWidgetManager appWidgetManager =
                                                AppWidgetManager.getInstance(context);
                                            final ComponentName cn =
                                                    ComponentName.unflattenFromString(intentDescription);
                                            Object object = ReflectUtils.invokeMethodWithArgs(
                                                    appWidgetManager, "bindAppWidgetIdIfAllowed",
                                                    new Class[] {int.class, ComponentName.class},
                                                    new Object[] {appWidgetId, cn});

                                            if (object == null) {
                                                bindResult = LauncherUtils.bindWidgetId(appWidgetManager,
                                                        appWidgetId, cn);
                                            } else if (object instanceof Boolean && (Boolean) object) {
                                                bindResult = true;
                                            }
                                            // A bound provider that declares a configure activity
                                            // is dropped, so the row is deleted below. An unbound
                                            // one is kept with only its component when
                                            // LauncherConfig.isBindWidgetAllowDialog allows it.
                                            if (bindResult) {
                                                providerInfo =
                                                    AppWidgetManager.getInstance(context)
                                                            .getAppWidgetInfo(appWidgetId);
                                                if (providerInfo.configure != null) {
                                                    providerInfo = null;
                                                }
                                            } else {
                                                if (LauncherConfig.isBindWidgetAllowDialog(context)) {
                                                    providerInfo = new AppWidgetProviderInfo();
                                                    providerInfo.provider = cn;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Outside safe mode, a widget without a provider, component or
                                // package name is queued for deletion.
                                if (!isSafeMode &&
                                        (providerInfo == null || providerInfo.provider == null
                                                || providerInfo.provider.getPackageName() == null)) {
                                    Log.e(LOG_TAG, "Deleting widget that isn't installed anymore: id="
                                            + appWidgetItemId + " appWidgetId=" + appWidgetId);
                                    itemsToRemove.append(appWidgetItemId).append(",");
                                } else {
                                    LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(
                                            appWidgetId, providerInfo.provider);
                                    appWidgetInfo.id = cursor.getLong(idIndex);
                                    appWidgetInfo.screen = cursor.getInt(screenIndex);
                                    appWidgetInfo.cellX = cursor.getInt(cellXIndex);
                                    appWidgetInfo.cellY = cursor.getInt(cellYIndex);
                                    appWidgetInfo.spanX = cursor.getInt(spanXIndex);
                                    appWidgetInfo.spanY = cursor.getInt(spanYIndex);
                                    appWidgetInfo.minHeight = providerInfo.minHeight;
                                    appWidgetInfo.minWidth = providerInfo.minWidth;

                                    // Widgets can only be on the workspace
                                    final int containerX = cursor.getInt(containerIndex);
                                    // Widgets are kept only in container -100; a row elsewhere is
                                    // skipped, neither placed nor deleted.
                                    if (containerX != -100) {
                                        Log.e(LOG_TAG, "Widget found where container != " +
                                        "CONTAINER_DESKTOP -- ignoring!");
                                        continue;
                                    }
                                    appWidgetInfo.container = cursor.getInt(containerIndex);

                                    if (!occupyCells(occupied, appWidgetInfo)) {
                                        long id = cursor.getLong(idIndex);
                                        itemsToRemove.append(id).append(",");
                                        continue;
                                    }

                                    // When a new id was allocated, the row is rewritten from
                                    // appWidgetInfo so it matches the id now in use.
                                    if (allocatedAppWidgets) {
                                        updateItemInDatabase(context, appWidgetInfo);
                                    }

                                    appWidgets.add(appWidgetInfo);
                                }
                                break;
                            }

                            // Plugin widget rows are read only while WidgetHelper.isAvailable is
                            // true; otherwise they are skipped and left in the table. Each keeps
                            // its stored widget id and title and needs a parsable intent and
                            // container -100.
                            case 8: {
                                if (WidgetHelper.isAvailable(context)) {
                                    intentDescription = cursor.getString(intentIndex);
                                    if (!TextUtils.isEmpty(intentDescription)) {
                                        try {
                                            intent = Intent.parseUri(intentDescription, 0);
                                        } catch (URISyntaxException e) {
                                            continue;
                                        }
                                    } else {
                                        continue;
                                    }

                                    final long widgetItemId = cursor.getLong(idIndex);
                                    final int widgetId = cursor.getInt(appWidgetIdIndex);
                                    LauncherWidgetInfo appLQWidgetInfo =
                                            new LauncherWidgetInfo(widgetId,
                                                    cursor.getString(titleIndex));
                                    appLQWidgetInfo.id = widgetItemId;
                                    appLQWidgetInfo.screen = cursor.getInt(screenIndex);
                                    appLQWidgetInfo.cellX = cursor.getInt(cellXIndex);
                                    appLQWidgetInfo.cellY = cursor.getInt(cellYIndex);
                                    appLQWidgetInfo.spanX = cursor.getInt(spanXIndex);
                                    appLQWidgetInfo.spanY = cursor.getInt(spanYIndex);
                                    appLQWidgetInfo.intent = intent;

                                    // Widgets can only be on the workspace
                                    final int containerX = cursor.getInt(containerIndex);
                                    if (containerX != -100) {
                                        Log.e(LOG_TAG, "Widget found where container != " +
                                        "CONTAINER_DESKTOP -- ignoring!");
                                        continue;
                                    }
                                    appLQWidgetInfo.container = containerX;

                                    if (!occupyCells(occupied, appLQWidgetInfo)) {
                                        long id = cursor.getLong(idIndex);
                                        itemsToRemove.append(id).append(",");
                                        continue;
                                    }

                                    pluginWidgets.add(appLQWidgetInfo);
                                }
                                break;
                            }

                            // Builds a folder whose title is localized from a fixed key. Unlike a
                            // type 2 folder, it is registered in folders whatever its container
                            // is.
                            case 1020: {
                                final long gameFolderId = cursor.getLong(idIndex);
                                final UserFolderInfo gameFolderInfo = getOrCreateFolder(folders, gameFolderId);
                                gameFolderInfo.title = LanguageStrings.getLocalizedString(context, "___game_folder_name___");
                                gameFolderInfo.id = gameFolderId;
                                final int gameFolderContainer = cursor.getInt(containerIndex);
                                gameFolderInfo.container = gameFolderContainer;
                                gameFolderInfo.screen = cursor.getInt(screenIndex);
                                gameFolderInfo.cellX = cursor.getInt(cellXIndex);
                                gameFolderInfo.cellY = cursor.getInt(cellYIndex);
                                switch (gameFolderContainer) {
                                    case -101:
                                    case -100:
                                        desktopItems.add(gameFolderInfo);
                                        break;
                                }
                                folders.put(gameFolderInfo.id, gameFolderInfo);
                                break;
                            }
                            }
                    } catch (Exception e) {
                        // A failure in one row is logged and the loop moves on; that row is
                        // neither placed nor deleted.
                        Log.e(LOG_TAG, "Desktop items loading interrupted:" + e.getMessage());
                    }
                }
            } finally {
                cursor.close();
            }

            // A length above the 8-character prefix means at least one id was added. Example: ids
            // 5 and 9 give "_id in (5,9,"; the trailing comma is dropped and ")" appended,
            // producing "_id in (5,9)". The delete runs synchronously on the loader thread.
            if (itemsToRemove.length > 8) {
                String temp = itemsToRemove.substring(0, itemsToRemove.length - 1);
                context.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY,
                        temp + ")", null);
            }
        }

        /**
         * Only items in container -100 are checked; every other item is accepted. All covered
         * cells are tested before any is marked, so a rejected item leaves the grid unchanged.
         * Example: an item at (3,1) spanning 2x1 on screen 0 marks [0][3][1] and [0][4][1], and a
         * later 1x1 item at (4,1) is rejected.
         */
        private boolean occupyCells(ItemInfo[][][] occupied, ItemInfo item) {
            boolean load = true;

            int occupiedIndex = item.screen;
            if (item.container != -101L && item.container == -100L) {
                try {
                    for (int x = item.cellX; x < (item.cellX + item.spanX); x++) {
                        for (int y = item.cellY; y < (item.cellY + item.spanY); y++) {
                            if (occupied[occupiedIndex][x][y] != null) {
                                Log.e(LOG_TAG, "Error loading shortcut " + item
                                        + " into cell (" + occupiedIndex + "-" + item.screen
                                        + ":" + x + "," + y
                                        + ") occupied by "
                                        + occupied[occupiedIndex][x][y]);
                                return false;
                            }
                        }
                    }

                    for (int x = item.cellX; x < (item.cellX + item.spanX); x++) {
                        for (int y = item.cellY; y < (item.cellY + item.spanY); y++) {
                            occupied[occupiedIndex][x][y] = item;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }

            return load;
        }

        /**
         * Posts the workspace bindings in the order the launcher expects. Desktop items, folders
         * and app widgets are passed as the model's live collections, while plugin widgets are
         * copied first. Each runnable checks the attached launcher again when it runs.
         */
        protected void bindWorkspace() {
            final Callbacks oldCallbacks = callbacksRef.get();
            if (oldCallbacks == null) {
                Log.w(LOG_TAG, "LoaderTask running with no launcher");
                return;
            }

            // Start binding
            taskRunner.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                    if (callbacks != null) {
                        callbacks.startBinding();
                    }
                }
            });

            // Bind the desktop items
            int N0 = desktopItems.size();
            // Records the first non-zero desktop count; a zero count leaves it for a later bind to
            // set.
            if (firstLoadSize == 0) {
                firstLoadSize = N0;
            }
            taskRunner.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                    if (callbacks != null) {
                        callbacks.bindDesktopItems(desktopItems);
                    }
                }
            });

            // Bind the folders
            taskRunner.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                    if (callbacks != null) {
                        callbacks.bindFolders(folders);
                    }
                }
            });

            // Bind the widgets
            taskRunner.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                    if (callbacks != null) {
                        callbacks.bindAppWidgets(appWidgets);
                    }
                }
            });

            // Bind the plugin widgets
            final ArrayList<ItemInfo> nativeLQWidget = new ArrayList<ItemInfo>();
            // The copy widens the element type to ItemInfo for bindPluginWidgets and detaches it
            // from pluginWidgets, which the next load clears.
            for (int index = 0; index < pluginWidgets.size(); ++index) {
                LauncherWidgetInfo lqWidget = pluginWidgets.get(index);
                nativeLQWidget.add(lqWidget);
            }
            taskRunner.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                    if (callbacks != null) {
                        callbacks.bindPluginWidgets(nativeLQWidget);
                    }
                }
            });

            taskRunner.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                    if (callbacks != null) {
                        callbacks.onWorkspaceBound();
                    }
                }
            });
        }
        
        /**
         * Loads plugins and binds them unless cancelled; the bind happens even when no plugin was
         * loaded in this pass.
         */
        private void loadNativeWidgetsStage() {
            loadNativeWidgets();

            if (!cancelled) {
                bindNativeWidgets();
            }
        }
        
        /**
         * As with the workspace, the flag is set only after an uncancelled load, so an interrupted
         * one is repeated.
         */
        protected void loadAllAppsIfNeeded() {
            if (!allAppsLoaded) {
                loadAllAppsByBatch();
                if (!cancelled) {
                    allAppsLoaded = true;
                }
            }
        }

        private void loadAllAppsAndBind() {
            loadAllAppsIfNeeded();

            if (!cancelled) {
                bindAllApps();
            }
        }

        /**
         * Hands over allAppsList.added and installs a fresh list, so later loads cannot change
         * what was bound. Unlike the workspace bindings, the launcher is checked when posting, not
         * when the runnable runs.
         */
        private void bindAllApps() {
            final Callbacks oldCallbacks = callbacksRef.get();
            if (oldCallbacks == null) {
                Log.w(LOG_TAG, "LoaderTask running with no launcher (loadAllAppsByBatch)");
                return;
            }

            final Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
            final ArrayList<AppShortcutInfo> added = allAppsList.added;
            allAppsList.added = new ArrayList<AppShortcutInfo>();
            taskRunner.post(new Runnable() {
                public void run() {
                    final long t = SystemClock.uptimeMillis();
                    if (callbacks != null) {
                        callbacks.bindAllApps(added);
                        Log.d(LOG_TAG, "bound " + added.size() + " apps in "
                                + (SystemClock.uptimeMillis() - t) + "ms");
                    } else {
                        Log.i(LOG_TAG, "not binding apps: no Launcher activity");
                    }
                }
            });
        }

        /**
         * Rebuilds allAppsList from every ACTION_MAIN and CATEGORY_LAUNCHER activity. batchSize is
         * set to the full count, so the loop body runs once. desktopItems must already be loaded,
         * because apps already on the desktop are kept out of the added list that bindAllApps
         * sends.
         */
        private void loadAllAppsByBatch() {
            final long t = SystemClock.uptimeMillis();

            final Callbacks oldCallbacks = callbacksRef.get();
            if (oldCallbacks == null) {
                Log.w(LOG_TAG, "LoaderTask running with no launcher (loadAllAppsByBatch)");
                return;
            }

            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> apps = null;

            // N starts at Integer.MAX_VALUE so the first pass runs and sets it from the query; a
            // null or empty result returns right after allAppsList was cleared.
            int N = Integer.MAX_VALUE;

            int startIndex;
            int i = 0;
            int batchSize = -1;
            while (i < N && !cancelled) {
                if (i == 0) {
                    allAppsList.clear();
                    final long qiaTime = SystemClock.uptimeMillis();
                    apps = packageManager.queryIntentActivities(mainIntent, 0);
                    Log.d(LOG_TAG, "queryIntentActivities took "
                            + (SystemClock.uptimeMillis() - qiaTime) + "ms");
                    if (apps == null) {
                        return;
                    }
                    N = apps.size();
                    Log.d(LOG_TAG, "queryIntentActivities got " + N + " apps");
                    if (N == 0) {
                        return;
                    }
                    batchSize = N;
                    final long sortTime = SystemClock.uptimeMillis();
                    Log.d(LOG_TAG, "sort took "
                            + (SystemClock.uptimeMillis() - sortTime) + "ms");
                }

                final long t2 = SystemClock.uptimeMillis();

                startIndex = i;
                final ArrayList<AppShortcutInfo> addOrUpdateIndexAppShortcutInfo =
                        new ArrayList<AppShortcutInfo>();

                // A copy of desktopItems, so matches that removeComponentFromWorkspace removes do
                // not touch the model's list.
                final ArrayList<ItemInfo> removeApps = new ArrayList<ItemInfo>(desktopItems);
                for (int j = 0; i < N && j < batchSize; j++, i++) {
                    final ResolveInfo resolveInfo = apps.get(i);
                    // An app is skipped when its package is hidden, when the configuration hides
                    // this component, or when it belongs to the launcher itself while
                    // isShowOwnIcon is false.
                    final boolean needSkip = HiddenPackages.isHiddenPackage(context,
                                    apps.get(i).activityInfo.packageName);
                    if (needSkip) {
                        continue;
                    }

                    if (LauncherConfig.isNeedHideApp(context)) {
                        final boolean needHideApplication =
                            LauncherUtils.isHiddenApp(context,
                                    resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name);
                        if (needHideApplication) {
                            Log.i("mroe", "LauncherModel.LoaderTask.needHideApplication()====" +
                                    apps.get(i).activityInfo.name);
                            continue;
                        }
                    }

                    if (!LauncherConfig.isShowOwnIcon(context)) {
                        if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                            continue;
                        }
                    }

                    AppShortcutInfo application;
                    if (isAppHidden(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)) {
                        application = new AppShortcutInfo(
                                context, packageManager, resolveInfo, iconCache);
                        synchronized (specialFolderItems) {
                            specialFolderItems.add(new ShortcutItemInfo(application));
                        }
                    } else {
                        application = new AppShortcutInfo(
                                context, packageManager, resolveInfo, iconCache);
                    }

                    // Apps already on the desktop, directly or inside a desktop folder, are
                    // collected so they can be subtracted below; every kept app enters allAppsList
                    // either way.
                    boolean compment = removeComponentFromWorkspace(removeApps,
                            resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    if (compment) {
                        addOrUpdateIndexAppShortcutInfo.add(application);
                        allAppsList.add(application);
                    } else {
                        allAppsList.add(application);
                    }
                }

                removeApps.clear();

                // added is every app minus those found on the desktop, as judged by removeAll.
                // Example: apps A, B and C with B on the desktop give added [A, C].
                final ArrayList<AppShortcutInfo> added = new ArrayList<AppShortcutInfo>();
                added.addAll(allAppsList.data);
                added.removeAll(addOrUpdateIndexAppShortcutInfo);

                allAppsList.added = added;

                Log.d(LOG_TAG, "batch of " + (i - startIndex) + " icons processed in "
                        + (SystemClock.uptimeMillis() - t2) + "ms");
            }

            Log.d(LOG_TAG, "cached all " + N + " apps in "
                    + (SystemClock.uptimeMillis() - t) + "ms");
        }

        /**
         * Binds the cached list even when an earlier task loaded it.
         */
        protected void loadWidgetsAndShortcutsStage() {
            loadWidgetsAndShortcuts();

            if (!cancelled) {
                bindWidgetsAndShortcuts();
            }
        }

        /**
         * Binds the shared widgetsAndShortcutsList itself, not a copy.
         */
        protected void bindWidgetsAndShortcuts() {
            final Callbacks oldCallbacks = callbacksRef.get();
            if (oldCallbacks == null) {
                Log.w(LOG_TAG, "LoaderTask running with no launcher (loadAllAppsByBatch)");
                return;
            }

            final ArrayList<Object> widgetsAndShortcuts = widgetsAndShortcutsList;
            final Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
            taskRunner.post(new Runnable() {
                public void run() {
                    if (callbacks != null) {
                        callbacks.bindWidgetsAndShortcuts(widgetsAndShortcuts);
                    } else {
                        Log.i(LOG_TAG, "not binding apps: no Launcher activity");
                    }
                }
            });
        }

        /**
         * Loads the sorted provider list once. Since widgetsLoaded is never reset, later changes
         * reach the launcher from this class only through DelayedLoaderTask.
         */
        protected void loadWidgetsAndShortcuts() {
            if (!widgetsLoaded) {
                widgetsAndShortcutsList.clear();
                widgetsAndShortcutsList.addAll(getWidgetsAndShortcuts(context));
                widgetsLoaded = true;
            }
        }
        
        /**
         * Loads the native widget plugins.
         */
        protected void loadNativeWidgets() {
            if (!nativeWidgetsLoaded) {
                LauncherUtils.noOp("loadNativeWidgets--begin");
                // When WidgetHelper is unavailable the flag stays false and the list is left as it
                // was, so the next task tries again. Loaded plugins are registered with
                // WidgetManager before any binding.
                final boolean loadPlugins = WidgetHelper.isAvailable(context);

                if (loadPlugins) {
                    nativeWidgets.clear();
                    nativeWidgets.addAll(PluginLoader.loadAll(context));

                    // sync load plugin into launcher plugin manager
                    WidgetManager.getInstance().addPlugins(nativeWidgets);
                    nativeWidgetsLoaded = true;
                    LauncherUtils.noOp("loadNativeWidgets--end");
                }
            }
        }

        /**
         * Passes the shared nativeWidgets list; the launcher is checked when posting.
         */
        private void bindNativeWidgets() {
            final Callbacks oldCallbacks = callbacksRef.get();
            if (oldCallbacks == null) {
                Log.w(LOG_TAG, "LoaderTask running with no launcher (loadAllAppsByBatch)");
                return;
            }

            final List<Plugin> nativeWidgetsList = nativeWidgets;
            final Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
            
            taskRunner.post(new Runnable() {
                public void run() {
                    if (callbacks != null) {
                        callbacks.bindNativeWidgets(nativeWidgetsList);
                    } else {
                        Log.i(LOG_TAG, "not binding apps: no Launcher activity");
                    }
                }
            });
        }
    }

    /**
     * startLoader posts three of these. Each only queries the unsorted widget and shortcut list
     * and rebinds it when its size differs from the last list it stored; a change that keeps the
     * count is not rebound.
     */
    private class DelayedLoaderTask extends LoaderTask {

        DelayedLoaderTask(Context context, boolean isLaunching) {
            super(context, isLaunching);
        }

        @Override
        public void run() {
            final ArrayList<Object> widgetsAndShortcuts = getSortedWidgetsAndShortcuts(context, false);
            Log.i("mroe", "size = " + widgetsAndShortcuts.size() + "   mAppWidgetAndShortcutItems.size() = " + appWidgetsAndShortcuts.size());
            // The stored list is replaced before the launcher check, so a run with no launcher
            // still updates it, and a later run that sees the same size will not bind.
            if (widgetsAndShortcuts.size() != appWidgetsAndShortcuts.size()) {
                appWidgetsAndShortcuts.clear();
                appWidgetsAndShortcuts.addAll(widgetsAndShortcuts);

                final Callbacks oldCallbacks = callbacksRef.get();
                if (oldCallbacks == null) {
                    Log.w(LOG_TAG, "LoaderTask running with no launcher (loadAllAppsByBatch)");
                    return;
                }

                final Callbacks callbacks = getCallbacksIfAttached(oldCallbacks);
                taskRunner.post(new Runnable() {
                    public void run() {
                        if (callbacks != null) {
                            callbacks.bindWidgetsAndShortcuts(widgetsAndShortcuts);
                        } else {
                            Log.i(LOG_TAG, "not binding apps: no Launcher activity");
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads workspace, apps, plugins and the widget list in that order without binding anything;
     * the flags it sets let the LoaderTask from startLoader go straight to binding. It leaves
     * thread priority and startupTask as they are.
     */
    private class StartupLoaderTask extends LoaderTask {
        StartupLoaderTask(Context context, boolean isLaunching) {
            super(context, isLaunching);
        }

        @Override
        public void run() {
            loadWorkspaceIfNeeded();
            loadAllAppsIfNeeded();
            loadNativeWidgets();
            loadWidgetsAndShortcuts();
        }
    }

    /**
     * Applies one package event to allAppsList and forwards the result. Its op values come from
     * onReceive: 1 for an install, 2 for a change or replace, 3 for a removal, 4 for storage
     * unavailable and 5 for storage available.
     */
    private class PackageChangeTask implements Runnable {

        int op;
        String[] packages;

        public PackageChangeTask(int operation, String[] packageNames) {
            op = operation;
            packages = packageNames;
        }

        @Override
        public void run() {
            final Context context = launcherApp;
            // Returns at once while allAppsList is empty, as it is before the first all-apps load;
            // the event is not retried.
            if (allAppsList.size() == 0) {
                return;
            }

            final String[] packages = this.packages;
            final int N = packages.length;
            switch (op) {
                case 1:
                    for (int i = 0; i < N; i++) {
                        Log.d(LOG_TAG, "mAllAppsList.addPackage " + packages[i]);
                        allAppsList.addPackage(context, packages[i]);
                    }
                    break;
                case 2:
                case 5:
                    for (int i = 0; i < N; i++) {
                        Log.d(LOG_TAG, "mAllAppsList.updatePackage " + packages[i]);
                        allAppsList.updatePackage(context, packages[i]);
                    }
                    break;
                case 3:
                case 4:
                    for (int i = 0; i < N; i++) {
                        Log.d(LOG_TAG, "mAllAppsList.removePackage " + packages[i]);
                        allAppsList.removePackage(packages[i]);
                    }
                    break;
                default:
                    break;
            }

            // Both loaded flags are cleared so the next startLoader reloads workspace and apps
            // from scratch.
            resetLoadedState(true, true);

            final ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
            final ArrayList<ItemInfo> modified = new ArrayList<ItemInfo>();
            final ArrayList<ItemInfo> removedApps = new ArrayList<ItemInfo>();

            // The three change lists are copied and then cleared, so each change is reported once.
            if (allAppsList.added.size() > 0) {
                added.addAll(allAppsList.added);
                allAppsList.added.clear();
            }
            if (allAppsList.modified.size() > 0) {
                modified.addAll(allAppsList.modified);
                allAppsList.modified.clear();
            }
            if (allAppsList.removed.size() > 0) {
                removedApps.addAll(allAppsList.removed);
                allAppsList.removed.clear();
            }

            final Callbacks callbacks = callbacksRef != null ? callbacksRef.get() : null;

            // With no launcher attached, the changes are dropped after being applied to
            // allAppsList.
            if (callbacks == null) {
                Log.w(LOG_TAG, "Nobody to tell about the new app.  Launcher is probably loading.");
            } else {
                // Removal is reported for an uninstall (op 3) or whenever apps disappeared, for
                // example when storage became unavailable; only op 3 counts as permanent.
                if (op == 3 || !removedApps.isEmpty()) {
                    final boolean permanent = op == 3;
                    final ArrayList<String> removedPackageNames = new ArrayList<String>(Arrays.asList(packages));
                    taskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            final Callbacks cb = callbacksRef != null ? callbacksRef.get() : null;

                            // Acts only if the launcher is still the one seen when the runnable
                            // was posted.
                            if (callbacks == cb && cb != null) {
                                // A permanent removal also drops hidden-app shortcuts whose intent
                                // package or component package equals a removed package.
                                if (permanent) {
                                    synchronized (specialFolderItems) {
                                        ArrayList<ItemInfo> mRemoves = new ArrayList<ItemInfo>();
                                        for (ItemInfo info : specialFolderItems) {
                                            for (String pkg : packages) {
                                                if (info instanceof ShortcutItemInfo) {
                                                    Intent intent = ((ShortcutItemInfo) info).intent;
                                                    if (intent != null
                                                            && ((intent.getPackage() != null && intent.getPackage().equals(pkg)) || (intent
                                                            .getComponent() != null && intent.getComponent().getPackageName().equals(pkg)))) {
                                                        mRemoves.add(info);
                                                        break;
                                                    }
                                                } else if (info instanceof AppShortcutInfo) {
                                                    Intent intent = ((AppShortcutInfo) info).intent;
                                                    if (intent != null
                                                            && intent.getComponent() != null
                                                            && intent.getComponent().getPackageName().equals(pkg)) {
                                                        mRemoves.add(info);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        specialFolderItems.removeAll(mRemoves);
                                        mRemoves.clear();
                                    }
                                }
                                cb.bindAppsRemoved(removedPackageNames, removedApps, permanent);
                                cb.removePackagesFromWorkspace(removedPackageNames);
                                cb.removePackagesFromAllApps(removedPackageNames);
                            }
                        }
                    });
                }

                // For a fresh install (op 1), each added app may join specialFolderItems and its
                // package is scanned for new plugins; these are registered with WidgetManager and
                // bound after bindAppsAdded.
                if (!added.isEmpty()) {
                    final boolean isAdded = op == 1;
                    taskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks == callbacksRef.get()) {
                                List<Plugin> plugins = new ArrayList<Plugin>();
                                if (isAdded) {
                                    synchronized (specialFolderItems) {
                                        for (ItemInfo item : added) {
                                            if (item instanceof AppShortcutInfo) {
                                                AppShortcutInfo app = (AppShortcutInfo) item;
                                                ComponentName component = app.getComponentName();
                                                if (isAppHidden(component.getPackageName(), component.getClassName())) {
                                                    specialFolderItems.add(new ShortcutItemInfo(app));
                                                }
                                                
                                                // search new plugins
                                                List<Plugin> plugin = PluginLoader.loadPlugins(
                                                        context, component.getPackageName(),
                                                        WidgetManager.getInstance().getPlugins());
                                                if (plugin != null) {
                                                    WidgetManager.getInstance().addPlugins(plugin);
                                                    plugins.addAll(plugin);
                                                }
                                            }
                                        }
                                    }
                                }
                                callbacks.bindAppsAdded(added, isAdded);

                                if (plugins.size() > 0) {
                                    callbacks.bindPluginsAdded(plugins);
                                    plugins.clear();
                                }
                                callbacks.onAppsAdded(added);
                            }
                        }
                    });
                }

                // Updated apps are bound first and then reported through onAppsUpdated.
                if (!modified.isEmpty()) {
                    taskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks == callbacksRef.get()) {
                                callbacks.bindAppsUpdated(modified);
                                callbacks.onAppsUpdated(modified);
                            }
                        }
                    });
                }

                // An event other than op 3 that changed no app entry, for example installing a
                // package without a launcher activity, is reported through bindPackagesAdded; for
                // op 1 its packages are first scanned for plugins.
                if (added.isEmpty() && modified.isEmpty() && removedApps.isEmpty() && op != 3) {
                    Log.e(LOG_TAG, "Widget is installed and this widget has not main launcher entrance!");
                    final ArrayList<String> addPackageNames = new ArrayList<String>(Arrays.asList(packages));
                    final boolean isAdded = op == 1;
                    taskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks == callbacksRef.get()) {
                                List<Plugin> plugins = new ArrayList<Plugin>();
                                if (isAdded) {
                                    synchronized (specialFolderItems) {
                                        for (String packageName : addPackageNames) {
                                            // search new plugins
                                            List<Plugin> plugin = PluginLoader.loadPlugins(
                                                    context, packageName,
                                                    WidgetManager.getInstance().getPlugins());
                                            if (plugin != null) {
                                                WidgetManager.getInstance().addPlugins(plugin);
                                                plugins.addAll(plugin);
                                            }
                                        }
                                    }

                                }

                                if (plugins.size() > 0) {
                                    callbacks.bindPluginsAdded(plugins);
                                }
                                plugins.clear();
                                callbacks.bindPackagesAdded(addPackageNames);
                            }
                        }
                    });

                }
            }
        }
    }
}
