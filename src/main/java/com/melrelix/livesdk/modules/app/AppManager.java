/*
 * Tracks offered apps through the statuses NONE, DOWNLOADING, PAUSED, DOWNLOADED and INSTALLED.
 * loadGames fetches a folder's list, and toApps turns it into AppData records. register starts a
 * background download whose progress and result reach the listener through setStatus. unregister
 * pauses by changing the status, which the running download notices on its next progress call.
 * onPackageAdded marks installs. The manager's monitor guards the statuses and tasks maps, while a
 * per-app lock object keeps at most one download of an app writing at a time.
 */
package com.melrelix.livesdk.modules.app;

import android.content.pm.PackageManager;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.concurrent.TaskExecutor;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.system.SystemFacade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps the SDK offers: the recommended games of a game folder (POST game/list {folderType}
 * answers {apps: [app]}), their APK downloads into LiveStore/apk and where each app stands.
 */
public class AppManager {

    /**
     * Told each change of an app's status, and each step of its download.
     */
    public interface StatusListener {
        void onStatusChange(AppData app, AppStatus status, boolean progressOnly);
    }

    /**
     * Keyed by AppData's package-name identity, so a fresh record for the same package finds the
     * same entry.
     */
    private final Map<AppData, AppStatus> statuses = new HashMap<AppData, AppStatus>();
    /**
     * Holds the token of the newest download per app; an older task that sees a different token
     * stops.
     */
    private final Map<AppData, Object> tasks = new HashMap<AppData, Object>();
    /**
     * Per-app monitors, created on demand and never removed.
     */
    private final Map<AppData, Object> locks = new HashMap<AppData, Object>();
    private final StatusListener listener;

    public AppManager(StatusListener listener) {
        this.listener = listener;
    }

    public static File getDir() {
        return new File(AppContext.getContext().getFilesDir(), "LiveStore/apk");
    }

    /**
     * Blocks on the network; a missing apps array becomes IOException.
     */
    public List<AppData> loadGames(int folderType) throws IOException {
        try {
            JSONObject params = new JSONObject().put("folderType", folderType);
            return toApps(AbstractService.post("game/list", params).getJSONArray("apps"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static List<AppData> toApps(JSONArray list) throws JSONException {
        List<AppData> apps = new ArrayList<AppData>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            AppData app = new AppData();
            // id, name and packageName are required and throw JSONException when absent; the other
            // keys default to "", 0 or 0.
            app.setAppId(json.getString("id"));
            app.setName(json.getString("name"));
            app.setPackageName(json.getString("packageName"));
            app.setDescription(json.optString("description"));
            app.setIconUrl(json.optString("iconUrl"));
            app.setImageUrl(json.optString("imageUrl"));
            app.setDownloadUrl(json.optString("downloadUrl"));
            app.setAppUrl(json.optString("appUrl"));
            app.setVersion(json.optString("version"));
            app.setCategoryOne(json.optString("categoryOne"));
            app.setCategoryTwo(json.optString("categoryTwo"));
            app.setResId(json.optString("resId"));
            app.setSize(json.optLong("size"));
            app.setRate((float) json.optDouble("rate", 0));
            app.setSourceType(json.optInt("sourceType"));
            app.setType(json.optInt("type"));
            app.setLocalTime(SystemFacade.getInstance().getCurrentTimeMillis());
            // An APK left by an earlier download is picked up here.
            File apk = apkFile(app);
            if (apk.isFile()) {
                app.setApkPath(apk.getPath());
            }
            apps.add(app);
        }
        return apps;
    }

    /**
     * Named after the package, so package a.b gives LiveStore/apk/a.b.apk.
     */
    public static File apkFile(AppData app) {
        return new File(getDir(), app.getPackageName() + ".apk");
    }

    public static boolean isInstalled(String packageName) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized AppStatus query(AppData app) {
        // The install state is checked live first. A stored INSTALLED is ignored below, so an app
        // removed later falls back to its file or NONE.
        if (isInstalled(app.getPackageName())) {
            return new AppStatus(AppStatus.INSTALLED, 100);
        }
        AppStatus status = statuses.get(app);
        // Any stored status but INSTALLED wins over the file on disk, so a running download
        // reports its percentage.
        if (status != null && status.getStatus() != AppStatus.INSTALLED) {
            return status;
        }
        if (apkFile(app).isFile()) {
            return new AppStatus(AppStatus.DOWNLOADED, 100);
        }
        return new AppStatus(AppStatus.NONE, 0);
    }

    /**
     * Starts fetching the app's APK, unless it is installed, fetched or on its way.
     */
    public void register(final AppData app) {
        final Object task = new Object();
        final AppStatus started = new AppStatus(AppStatus.DOWNLOADING, 0);
        synchronized (this) {
            int status = query(app).getStatus();
            // PAUSED and NONE fall through, so calling register again restarts a paused app from
            // zero with a new task.
            if (status == AppStatus.INSTALLED || status == AppStatus.DOWNLOADING) {
                return;
            }
            if (status == AppStatus.DOWNLOADED) {
                app.setApkPath(apkFile(app).getPath());
                return;
            }
            statuses.put(app, started);
            // Replacing the token disowns any earlier task of this app.
            tasks.put(app, task);
        }
        // Reported outside the monitor, before the task starts.
        listener.onStatusChange(app, started, false);
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // A new task waits here until an older task of the same app has returned,
                // including its cleanup of the .part file.
                synchronized (lockFor(app)) {
                    if (!owns(app, task)) {
                        return;
                    }
                    // Holds the percent of the last report: 8192 bytes of 1000000 gives 0 and is
                    // skipped, while 16384 gives 1 and is reported once.
                    final int[] shown = {0};
                    boolean done = AbstractService.download(app.getDownloadUrl(), apkFile(app),
                            new AbstractService.Progress() {
                                @Override
                                public boolean onProgress(int percent) {
                                    if (!owns(app, task)) {
                                        // Returning false stops download, which then deletes the
                                        // partial file.
                                        return false;
                                    }
                                    if (percent != shown[0]) {
                                        shown[0] = percent;
                                        setStatus(app, new AppStatus(AppStatus.DOWNLOADING, percent), true);
                                    }
                                    return true;
                                }
                            });
                    if (done) {
                        app.setApkPath(apkFile(app).getPath());
                        setStatus(app, new AppStatus(AppStatus.DOWNLOADED, 100), false);
                    } else if (owns(app, task)) {
                        setStatus(app, new AppStatus(AppStatus.NONE, 0), false);
                    }
                }
            }
        });
    }

    /**
     * Stops the app's download.
     */
    public void unregister(AppData app) {
        if (current(app) == AppStatus.DOWNLOADING) {
            // Keeps the last reported percentage; the running task sees PAUSED on its next
            // progress call and stops.
            setStatus(app, new AppStatus(AppStatus.PAUSED, query(app).getProgress()), false);
        }
    }

    /**
     * A package was installed: an app the SDK tracks now stands installed.
     */
    public void onPackageAdded(String packageName) {
        // A record holding only the package name matches any tracked one, since equality uses the
        // package name.
        AppData app = new AppData();
        app.setPackageName(packageName);
        AppData tracked = null;
        synchronized (this) {
            for (AppData known : statuses.keySet()) {
                if (known.equals(app)) {
                    tracked = known;
                }
            }
        }
        if (tracked != null) {
            // Only apps already in statuses are reported; the rest are left to query's live check.
            setStatus(tracked, new AppStatus(AppStatus.INSTALLED, 100), false);
        }
    }

    private synchronized int current(AppData app) {
        AppStatus status = statuses.get(app);
        return status == null ? AppStatus.NONE : status.getStatus();
    }

    private synchronized boolean owns(AppData app, Object task) {
        // Both checks are needed: the token rejects a superseded task, and the status rejects a
        // paused one.
        return tasks.get(app) == task && current(app) == AppStatus.DOWNLOADING;
    }

    private synchronized Object lockFor(AppData app) {
        Object lock = locks.get(app);
        if (lock == null) {
            lock = new Object();
            locks.put(app, lock);
        }
        return lock;
    }

    private void setStatus(AppData app, AppStatus status, boolean progressOnly) {
        synchronized (this) {
            // The map is updated under the monitor, but the listener runs outside it on the
            // calling thread, which for progress is the download thread.
            statuses.put(app, status);
        }
        listener.onStatusChange(app, status, progressOnly);
    }
}
