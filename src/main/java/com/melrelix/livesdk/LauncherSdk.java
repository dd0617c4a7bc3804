/*
 * Gathers the SDK's features behind one object that the first getInstance builds: weather, themes
 * and wallpapers, app stubs and game folders, the update check and statistics. Most requests run
 * on TaskExecutor and answer through a callback, so callers hear on worker threads. Registered
 * SdkListeners also hear of downloads, deletions, app status and stub folders. The periodic loop
 * is event-driven: refresh posts a PeriodicTaskEvent each hour, onEvent starts a regular update
 * once a day has passed, and the other onEvent hands its answer to the listeners or holds it until
 * one registers. Statistics leave as StatItem events through report.
 */
package com.melrelix.livesdk;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.common.android.imageCache.ImageCache;
import com.melrelix.live.R;
import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.concurrent.TaskExecutor;
import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.moduleframework.ModuleManager;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.net.UpdateCheckListener;
import com.melrelix.livesdk.commons.service.PeriodicTaskEvent;
import com.melrelix.livesdk.commons.system.SystemFacade;
import com.melrelix.livesdk.commons.ui.StoreMainActivity;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppManager;
import com.melrelix.livesdk.modules.app.AppStatus;
import com.melrelix.livesdk.modules.appstubfolder.AppStubFolderManager;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderListener;
import com.melrelix.livesdk.modules.regularupdate.network.RegularUpdateRequest;
import com.melrelix.livesdk.modules.regularupdate.network.RegularUpdateTask;
import com.melrelix.livesdk.modules.stat.StatDetail;
import com.melrelix.livesdk.modules.stat.StatItem;
import com.melrelix.livesdk.modules.stat.StatModule;
import com.melrelix.livesdk.modules.theme.OnlineTheme;
import com.melrelix.livesdk.modules.theme.ThemeInfo;
import com.melrelix.livesdk.modules.theme.ThemeListListener;
import com.melrelix.livesdk.modules.theme.ThemeManager;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperManager;
import com.melrelix.livesdk.modules.wallpaper.LocalWallpaperListener;
import com.melrelix.livesdk.modules.weather.CityListCallback;
import com.melrelix.livesdk.modules.weather.WeatherCallback;
import com.melrelix.livesdk.modules.weather.WeatherListener;
import com.melrelix.livesdk.modules.weather.WeatherManager;
import com.melrelix.livesdk.modules.weather.model.City;
import com.melrelix.livesdk.utils.ItemView;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK as the launcher sees it: weather, the theme and wallpaper store, app stubs and game
 * folders, the update check and statistics. The first getInstance sets the SDK up; refresh starts
 * its periodic work (a PeriodicTaskEvent each PERIOD: the regular update once a day, the
 * statistics upload). Listeners are called on the SDK's threads.
 */
public class LauncherSdk {

    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000), the interval between
     * PeriodicTaskEvents, so the daily check in onEvent is only tested this often.
     */
    static final long PERIOD = 60 * 60 * 1000L;
    /**
     * 24 hours (86,400,000 ms). With hourly ticks an update starts on the first tick at least this
     * long after the last one: last at 10:00, a tick at 09:59 the next day is one minute short, so
     * the 10:59 tick submits.
     */
    static final long REGULAR_UPDATE_PERIOD = 24 * 60 * 60 * 1000L;
    /**
     * Folder type reloadData uses for a game folder listener that has no type stored.
     */
    static final int GAME_FOLDER = 3;

    /**
     * Made by the first getInstance and kept for the process; later calls get it whatever context
     * they pass.
     */
    private static LauncherSdk instance;

    private final Context context;
    /**
     * SdkListeners in registration order, without duplicates; the copy-on-write list lets loops on
     * worker threads iterate a snapshot while listeners are added or removed.
     */
    private final List<SdkListener> listeners = new CopyOnWriteArrayList<SdkListener>();
    /**
     * Game folder listeners that reloadData reloads, each with the type kept for it in
     * gameFolderTypes.
     */
    private final List<GameFolderListener> gameFolderListeners = new CopyOnWriteArrayList<GameFolderListener>();
    /**
     * Last folder type each game folder listener was registered with; registering again replaces
     * it.
     */
    private final Map<GameFolderListener, Integer> gameFolderTypes = new ConcurrentHashMap<GameFolderListener, Integer>();
    private final ThemeManager themes = new ThemeManager();
    private final LiveWallpaperManager wallpapers = new LiveWallpaperManager();
    private final AppStubFolderManager folders;
    private final AppManager apps;
    /**
     * Non-null exactly while periodic work runs; set by refresh and cleared by release, both
     * synchronized on this.
     */
    private ScheduledExecutorService periodic;
    /**
     * A successful regular update answer that arrived while no SdkListener was registered; only
     * the latest is kept, and registerListener takes and clears it.
     */
    private RegularUpdateRequest.ResultEvent unheard;

    /**
     * Tells AppManager of each newly added package by name, taken from the broadcast's package:
     * data URI.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            apps.onPackageAdded(intent.getData().getSchemeSpecificPart());
        }
    };

    /**
     * Runs once, inside the synchronized getInstance.
     */
    private LauncherSdk(Context context) {
        // Comes first: this.context is read back from AppContext, so it holds the application
        // context rather than the caller's activity.
        AppContext.setContext(context);
        this.context = AppContext.getContext();
        folders = new AppStubFolderManager();
        // Fans AppManager status changes out to every SdkListener; a change flagged progressOnly
        // also reaches onAppDownloadProgress, right after onAppStatusChange.
        apps = new AppManager(new AppManager.StatusListener() {
            @Override
            public void onStatusChange(AppData app, AppStatus status, boolean progressOnly) {
                for (SdkListener listener : listeners) {
                    listener.onAppStatusChange(app, status);
                    if (progressOnly) {
                        listener.onAppDownloadProgress(app, status);
                    }
                }
            }
        });
        // Lets EventCenter deliver the posted PeriodicTaskEvent and ResultEvent objects to the
        // onEvent methods below.
        EventCenter.getInstance().register(this);
        WeatherManager.getInstance().init();
        ModuleManager.load(new StatModule());
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, and a filter without a data scheme would
        // not match them.
        filter.addDataScheme("package");
        this.context.registerReceiver(packageReceiver, filter);
    }

    public static synchronized LauncherSdk getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherSdk(context);
        }
        return instance;
    }

    /**
     * Starts the periodic work, when it is not running.
     */
    public synchronized void refresh() {
        // A refresh while running does nothing, so at most one executor posts events.
        if (periodic == null) {
            periodic = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0: the first PeriodicTaskEvent is posted at once, then one each
            // PERIOD.
            periodic.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    EventCenter.getInstance().post(new PeriodicTaskEvent());
                }
            }, 0, PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops the periodic work.
     */
    public synchronized void release() {
        if (periodic != null) {
            // shutdownNow stops future ticks; a later refresh builds a new executor that posts
            // again at once.
            periodic.shutdownNow();
            periodic = null;
        }
    }

    public synchronized boolean isActive() {
        return periodic != null;
    }

    /**
     * True once a regular update has answered.
     */
    public boolean isReady() {
        // LAST_TIME defaults to 0, so this is false until an update time has been stored.
        return EnvConfig.settings().getLong(RegularUpdateRequest.LAST_TIME, 0) > 0;
    }

    /**
     * True when the server named a newer version than this one.
     */
    public boolean isAvailable() {
        // latest_version is written by checkUpdate when the server reports an update; with the
        // default 0 this stays false for any version code of 0 or more.
        return EnvConfig.settings().getInt("latest_version", 0) > ItemView.getVersionCode(context);
    }

    public void clearCache() {
        ImageCache.getInstance(context).clearMemory();
    }

    /**
     * Reached on each PeriodicTaskEvent.
     */
    public void onEvent(PeriodicTaskEvent event) {
        long last = EnvConfig.settings().getLong(RegularUpdateRequest.LAST_TIME, 0);
        // A stored time of 0 means no update yet, so the first tick always submits; the
        // ResultEvent handler below only accepts answers tagged with this object.
        if (SystemFacade.getInstance().getCurrentTimeMillis() - last >= REGULAR_UPDATE_PERIOD) {
            new RegularUpdateTask().submitRequest(this);
        }
    }

    /**
     * New stub folders are created on the desktop, known ones updated, new app stubs handed on.
     */
    public void onEvent(RegularUpdateRequest.ResultEvent event) {
        // Answers tagged with another object, and failed ones, are ignored.
        if (event.getTag() != this || !event.isSuccess()) {
            return;
        }
        // Same lock as registerListener, so an answer is either kept in unheard or sees the new
        // listener; without it an answer could be stored just after a registering listener had
        // read unheard, and wait for the next registration.
        synchronized (this) {
            if (listeners.isEmpty()) {
                unheard = event;
                return;
            }
        }
        // Filled by folders.update: folders new to the desktop and known folders that changed.
        List<AppStubFolder> created = new ArrayList<AppStubFolder>();
        List<AppStubFolder> updated = new ArrayList<AppStubFolder>();
        try {
            // Each app stub the update returns goes to every listener with its tap intent from
            // getLaunchIntent, which can be null.
            for (AppData app : folders.update(event.getAnswer(), created, updated)) {
                Intent intent = getLaunchIntent(app);
                for (SdkListener listener : listeners) {
                    listener.onAppClick(app, intent);
                }
            }
        } catch (org.json.JSONException e) {
            Logger.error("regular update", e);
        }
        // Per listener, every created folder comes before any updated one.
        for (SdkListener listener : listeners) {
            for (AppStubFolder folder : created) {
                listener.onFolderCreate(folder);
            }
            for (AppStubFolder folder : updated) {
                listener.onFolderUpdate(folder);
            }
        }
    }

    /**
     * A regular update's answer that came while no listener was registered goes to this one.
     */
    public void registerListener(SdkListener listener) {
        final RegularUpdateRequest.ResultEvent event;
        // Adding the listener and taking unheard happen under one lock, so a held answer is
        // replayed by exactly one registration.
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            event = unheard;
            unheard = null;
        }
        // Replayed on a worker thread through onEvent, which now finds listeners and delivers to
        // all registered ones, not only this one.
        if (event != null) {
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    onEvent(event);
                }
            });
        }
    }

    public void unregisterListener(SdkListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    // ---- weather

    public void requestWeather(String cityId, String language, int days, int hours, WeatherCallback callback) {
        WeatherManager.getInstance().loadWeather(cityId, language, days, hours, callback);
    }

    public void searchCities(String text, String language, CityListCallback callback) {
        WeatherManager.getInstance().searchCities(text, language, callback);
    }

    /**
     * The weather of these cities goes to the listener whenever the SDK refreshes it.
     */
    public void registerWeatherListener(List<String> cityIds, WeatherListener listener) {
        WeatherManager.getInstance().setFavorCities(cityIds);
        WeatherManager.getInstance().addListener(listener);
    }

    public void unregisterWeatherListener(WeatherListener listener) {
        WeatherManager.getInstance().removeListener(listener);
    }

    /**
     * The hot cities the app carries (raw/citylist: "id|name|detail" a line).
     */
    public List<City> requestHotCities(String language) {
        // Empty after an immediate read error; cities read before a later error are kept.
        List<City> cities = new ArrayList<City>();
        try {
            InputStream in = context.getResources().openRawResource(R.raw.citylist);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // split takes a regex, hence the escaped bar; trailing empty fields are dropped,
                // so "a|b|" gives two parts and, like any line without exactly three fields, is
                // skipped.
                String[] parts = line.split("\\|");
                if (parts.length == 3) {
                    City city = new City();
                    city.setId(parts[0]);
                    city.setName(parts[1]);
                    city.setDetail(parts[2]);
                    cities.add(city);
                }
            }
            reader.close();
        } catch (IOException e) {
            Logger.error("citylist", e);
        }
        return cities;
    }

    // ---- themes and wallpapers

    /**
     * The server's themes go to the listener.
     */
    public void registerThemeListener(final ThemeListListener<OnlineTheme> listener) {
        // Runs on a worker thread; an IOException from loading goes to onFailed instead of
        // onThemesLoaded.
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onThemesLoaded(themes.loadOnlineThemes());
                } catch (IOException e) {
                    listener.onFailed();
                }
            }
        });
    }

    public void getDownloadedThemes(final ThemeListListener<ThemeInfo> listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                listener.onThemesLoaded(themes.getDownloadedThemes());
            }
        });
    }

    /**
     * The downloaded wallpapers go to the listener.
     */
    public void registerWallpaperListener(final LocalWallpaperListener listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                listener.onWallpapersLoaded(wallpapers.getLocalWallpapers());
            }
        });
    }

    /**
     * The server's wallpapers go to the listener.
     */
    public void loadOnlineWallpapers(final LocalWallpaperListener listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onWallpapersLoaded(wallpapers.loadOnlineWallpapers());
                } catch (IOException e) {
                    listener.onLoadFailed();
                }
            }
        });
    }

    /**
     * The theme's preview; a theme of the server's list is first downloaded into the store.
     */
    public void loadThemeImage(final ThemeInfo theme, final ImageLoadListener listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Only an online theme with no file yet is downloaded; a failed download answers
                // onFailed and skips the preview.
                if (theme.getFilePath() == null && theme instanceof OnlineTheme) {
                    if (!themes.download((OnlineTheme) theme)) {
                        listener.onFailed();
                        return;
                    }
                    // Listeners hear of the download before the preview is delivered.
                    for (SdkListener l : listeners) {
                        l.onThemeDownload(theme);
                    }
                }
                // Only the first preview image is used; a theme with none gets onFailed through
                // deliver.
                deliver(theme.getPreviewImages().isEmpty() ? null : theme.getPreviewImages().get(0), listener);
            }
        });
    }

    /**
     * The wallpaper's preview; a wallpaper of the server's list is first downloaded into the
     * store.
     */
    public void loadWallpaperImage(final LiveWallpaperInfo wallpaper, final ImageLoadListener listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // A wallpaper with a local path, or with no image URL, skips the download and goes
                // straight to its preview path.
                if (wallpaper.getLocalPath() == null && wallpaper.getImageUrl() != null) {
                    if (!wallpapers.download(wallpaper)) {
                        listener.onFailed();
                        return;
                    }
                    for (SdkListener l : listeners) {
                        l.onWallpaperDownload(wallpaper);
                    }
                }
                deliver(wallpaper.getPreviewPath(), listener);
            }
        });
    }

    /**
     * Decodes the file at path; a null path or a file that doesn't decode gives onFailed.
     */
    private void deliver(String path, ImageLoadListener listener) {
        Bitmap bitmap = path == null ? null : android.graphics.BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            listener.onLoaded(bitmap);
        } else {
            listener.onFailed();
        }
    }

    /**
     * Asks the listeners to apply a downloaded theme; true when one did.
     */
    public boolean applyTheme(ThemeInfo theme) {
        // Only a theme with a file on disk can be applied; otherwise no listener is asked.
        if (theme.getFilePath() == null) {
            return false;
        }
        boolean applied = false;
        for (SdkListener listener : listeners) {
            // Non-short-circuit or: every listener is asked even after one has applied the theme;
            // answers false then true give true.
            applied |= listener.onApplyTheme(theme);
        }
        return applied;
    }

    /**
     * Sets a downloaded wallpaper as the device's and keeps it as the current one.
     */
    public boolean applyWallpaper(LiveWallpaperInfo wallpaper) {
        if (wallpaper.getLocalPath() == null) {
            return false;
        }
        try {
            // The stream is closed in finally even when setStream throws; an IOException from
            // either returns false before the current id changes or listeners hear.
            InputStream in = new FileInputStream(wallpaper.getLocalPath());
            try {
                WallpaperManager.getInstance(context).setStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
        wallpapers.setCurrentId(wallpaper.getId());
        for (SdkListener listener : listeners) {
            listener.onApplyWallpaper(wallpaper);
        }
        return true;
    }

    /**
     * Applies the downloaded theme or wallpaper of this id.
     */
    public boolean useResource(String id) {
        // Themes are searched first, so an id shared by a theme and a wallpaper applies the theme;
        // the first match wins, and an unknown id gives false.
        for (ThemeInfo theme : themes.getDownloadedThemes()) {
            if (theme.getId().equals(id)) {
                return applyTheme(theme);
            }
        }
        for (LiveWallpaperInfo wallpaper : wallpapers.getLocalWallpapers()) {
            if (wallpaper.getId().equals(id)) {
                return applyWallpaper(wallpaper);
            }
        }
        return false;
    }

    public void removeWallpaper(LiveWallpaperInfo wallpaper) {
        // Listeners hear only when the manager reports the deletion.
        if (wallpapers.delete(wallpaper)) {
            for (SdkListener listener : listeners) {
                listener.onWallpaperDelete(wallpaper);
            }
        }
    }

    public boolean deleteTheme(String id) {
        ThemeInfo deleted = null;
        // No break: with duplicate ids the last matching theme is the one passed to onThemeDelete.
        for (ThemeInfo theme : themes.getDownloadedThemes()) {
            if (theme.getId().equals(id)) {
                deleted = theme;
            }
        }
        // An unknown id or a failed delete returns false with no listener called.
        if (deleted == null || !themes.delete(id)) {
            return false;
        }
        for (SdkListener listener : listeners) {
            listener.onThemeDelete(deleted);
        }
        return true;
    }

    /**
     * The current wallpaper's id.
     */
    public String getCurrentWallpaperId() {
        return wallpapers.getCurrentId();
    }

    /**
     * Keeps the current wallpaper's id.
     */
    public void setCurrentWallpaperId(String id) {
        wallpapers.setCurrentId(id);
    }

    /**
     * The current theme's id.
     */
    public String getCurrentThemeId() {
        return themes.getCurrentId();
    }

    /**
     * Keeps the current theme's id.
     */
    public void setCurrentThemeId(String id) {
        themes.setCurrentId(id);
    }

    /**
     * Opens the store: fragment 1 themes, 2 wallpapers.
     */
    public void showFragment(int fragmentIndex, int column) {
        Intent intent = new Intent(context, StoreMainActivity.class);
        intent.putExtra(StoreMainActivity.EXTRA_FRAGMENT, fragmentIndex);
        intent.putExtra(StoreMainActivity.EXTRA_COLUMN, column);
        // Needed because context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- images

    public void loadAppIcon(AppData app, ImageLoadListener listener) {
        loadImage(app.getIconUrl(), listener);
    }

    /**
     * The app's large image.
     */
    public void loadAppImage(AppData app, int index, ImageLoadListener listener) {
        loadImage(app.getImageKey(), listener);
    }

    public void loadFolderIcon(AppStubFolder folder, ImageLoadListener listener) {
        loadImage(folder.getIconUrl(), listener);
    }

    /**
     * The image at url, from the cache when it holds it.
     */
    public void loadImage(final String url, final ImageLoadListener listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // A null or empty url fails without touching the cache.
                if (url == null || url.length() == 0) {
                    listener.onFailed();
                    return;
                }
                ImageCache cache = ImageCache.getInstance(context);
                Bitmap bitmap = cache.get(url);
                // On a miss the image is downloaded into the cache's file for url and read back
                // through the cache; a failed download leaves bitmap null.
                if (bitmap == null && AbstractService.download(url, cache.getFile(url))) {
                    bitmap = cache.get(url);
                }
                if (bitmap != null) {
                    listener.onLoaded(bitmap);
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    // ---- apps, stub folders, game folders

    public void registerApp(AppData app) {
        apps.register(app);
    }

    public void unregisterApp(AppData app) {
        apps.unregister(app);
    }

    public AppStatus queryAppStatus(AppData app) {
        return apps.query(app);
    }

    /**
     * Installed: starts the app; downloaded: installs it; else opens its page.
     */
    public Intent getLaunchIntent(AppData app) {
        // Checked in order: installed app, then downloaded APK, then page URL; an app with none of
        // these gets null, and getLaunchIntentForPackage can itself return null.
        if (AppManager.isInstalled(app.getPackageName())) {
            return context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // Opens the package installer on the APK file AppManager keeps for this app.
        if (apps.query(app).getStatus() == AppStatus.DOWNLOADED) {
            return new Intent(Intent.ACTION_VIEW).setDataAndType(
                    Uri.fromFile(AppManager.apkFile(app)),
                    "application/vnd.android.package-archive");
        }
        if (app.getAppUrl() != null && app.getAppUrl().length() > 0) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppUrl()));
        }
        return null;
    }

    public boolean hasPackage(String packageName) {
        return folders.hasPackage(packageName);
    }

    public AppStubFolder getFolder(long id) {
        return folders.getFolder(id);
    }

    /**
     * The recommended games of a game folder go to the listener, now and on each reloadData.
     */
    public void registerGameFolderListener(int folderType, GameFolderListener listener) {
        // The type is stored before the listener joins the list; registering again keeps one list
        // entry and replaces the type.
        gameFolderTypes.put(listener, folderType);
        if (!gameFolderListeners.contains(listener)) {
            gameFolderListeners.add(listener);
        }
        // Loads at once; reloadData repeats this for every listener.
        loadGames(folderType, listener);
    }

    public void reloadData() {
        for (GameFolderListener listener : gameFolderListeners) {
            Integer folderType = gameFolderTypes.get(listener);
            // Falls back to GAME_FOLDER (3) when no type is stored.
            loadGames(folderType != null ? folderType : GAME_FOLDER, listener);
        }
    }

    private void loadGames(final int folderType, final GameFolderListener listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException from loading answers onError.
                    listener.onGameAdsLoaded(apps.loadGames(folderType));
                } catch (IOException e) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * The launcher put a recommended app into its game folder.
     */
    public void addAppToFolder(long folderId, AppData app) {
        // After this, one "folder_app" report carries the app's resource id, the folder id cast to
        // int and the package, and every game folder listener is told to refresh.
        folders.addToGameFolder(app);
        report(StatDetail.event(0, "folder_app", app.getResId(), (int) folderId, app.getPackageName()));
        for (GameFolderListener listener : gameFolderListeners) {
            listener.onGameFolderUpdate();
        }
    }

    /**
     * The id of the launcher's game folder; null when it has none, and its apps are then no
     * longer the SDK's.
     */
    public void setCurrentId(String folderId) {
        // Only null acts; any other id is ignored.
        if (folderId == null) {
            folders.clearGameFolder();
        }
    }

    /**
     * A folder was added (0), opened (1), removed (2) ...; it is counted.
     */
    public void updateFolder(long folderId, int action) {
        // action is passed on as the statistic's action type; nothing else changes.
        report(StatDetail.event(0, "folder", String.valueOf(folderId), action, ""));
    }

    /**
     * A stub folder was opened (1) or deleted (2); a deleted one is forgotten.
     */
    public void performAppAction(long folderId, int action) {
        report(StatDetail.event(0, "appstubfolder", String.valueOf(folderId), action, ""));
        // Only action 2 forgets the folder; 1 and any other value are just counted.
        if (action == 2) {
            folders.remove(folderId);
        }
    }

    // ---- intents

    /**
     * Starts the activity an unread dot stands for (extras "package" and "class").
     */
    public void handleIntent(Context activityContext, Intent intent) {
        String packageName = intent.getStringExtra("package");
        String className = intent.getStringExtra("class");
        // Without a package nothing starts and nothing is counted.
        if (packageName == null) {
            return;
        }
        // With a class the component is named directly; without one the package's launch intent is
        // used, which may be null.
        Intent start = className != null
                ? new Intent().setComponent(new ComponentName(packageName, className))
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (start != null) {
            // Counted only when there is an intent to start, just before starting it.
            report(StatDetail.event(0, "unread", "", 0, packageName));
            activityContext.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void dispatchIntent(Intent intent) {
        // Starts from the application context, which the NEW_TASK flag added in handleIntent
        // allows.
        handleIntent(context, intent);
    }

    // ---- update

    /**
     * Asks the server for a newer version (POST update/check {versionCode} answers {needUpdate,
     * versionCode, title, content, apkUrl}); a newer one is downloaded before the listener hears.
     */
    public void checkUpdate(final UpdateCheckListener listener) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Holds needUpdate and, for an update, title, content and apkpath when the
                // download worked.
                Bundle result = new Bundle();
                try {
                    JSONObject params = new JSONObject();
                    params.put("versionCode", ItemView.getVersionCode(context));
                    JSONObject answer = AbstractService.post("update/check", params);
                    // Any exception, from the request or a missing or mistyped key, ends in
                    // onNetworkError and no onResult.
                    boolean needUpdate = answer.getBoolean("needUpdate");
                    result.putBoolean("needUpdate", needUpdate);
                    if (needUpdate) {
                        int version = answer.getInt("versionCode");
                        // Stored before the APK download, so isAvailable turns true even if the
                        // download fails.
                        EnvConfig.settings().edit().putInt("latest_version", version).commit();
                        result.putString("title", answer.getString("title"));
                        result.putString("content", answer.getString("content"));
                        // Named by version: a server versionCode of 42 gives update-42.apk in
                        // AppManager's directory.
                        File apk = new File(AppManager.getDir(), "update-" + version + ".apk");
                        // A failed download leaves apkpath out of the result; onResult still
                        // follows.
                        if (AbstractService.download(answer.getString("apkUrl"), apk)) {
                            result.putString("apkpath", apk.getPath());
                        }
                    }
                } catch (Exception e) {
                    listener.onNetworkError();
                    return;
                }
                listener.onResult(result);
            }
        });
    }

    /**
     * The update dialog was shown (0), accepted (1) or declined (2).
     */
    public void reportUpdateAction(int action) {
        report(StatDetail.event(0, "update", "", action, ""));
    }

    // ---- statistics

    public void reportPackage(String packageName, int from, int type) {
        report(StatDetail.log(packageName, "", from, type));
    }

    public void reportResource(String resId, String packageName, int type) {
        // A resource report always carries 0 as its source.
        report(StatDetail.log(packageName, resId, 0, type));
    }

    public void reportAction(int type, String desc, String resourceId, int actionType, String scene) {
        report(StatDetail.event(type, desc, resourceId, actionType, scene));
    }

    private void report(StatDetail detail) {
        StatItem item = new StatItem();
        // Each report counts one occurrence; the item is posted to EventCenter rather than sent
        // from here.
        item.count = 1;
        item.detail = detail;
        EventCenter.getInstance().post(item);
    }
}
