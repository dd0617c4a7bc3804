/*
 * Keeps the server's stub folders and stubs, and the launcher's game-folder packages, in memory
 * and in the SDK settings. The constructor loads the three stored values. update parses an
 * answer's folders through read, sorts them into new and known, and filters the stubs against the
 * ids already handed out. Each change ends in save, which writes all three values back. folders
 * and folderJson share the same ids and are always changed together; the public methods are
 * synchronized on the instance.
 */
package com.melrelix.livesdk.modules.appstubfolder;

import android.content.SharedPreferences;

import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppManager;
import com.melrelix.livesdk.modules.appstub.model.AppStub;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stub folders and app stubs the server hands out with the regular update (folders: [{id,
 * name, title, iconUrl, showRedDot, apps: [app]}], stubs: [app]), kept across starts; and the apps
 * the launcher put into its game folder. Their packages are the SDK's.
 */
public class AppStubFolderManager {

    /**
     * Parsed folders by id, in the order first seen; a later folder with the same id replaces the
     * earlier one but keeps its place.
     */
    private final Map<Long, AppStubFolder> folders = new LinkedHashMap<Long, AppStubFolder>();
    /**
     * Ids of stubs that update has already returned, kept across starts so each stub id is
     * returned once.
     */
    private final Set<String> delivered = new HashSet<String>();
    private final Set<String> gameFolderApps = new HashSet<String>();
    /**
     * Each folder's JSON as the server sent it; save stores these, so on the next start read
     * parses the same objects again.
     */
    private final Map<Long, JSONObject> folderJson = new LinkedHashMap<Long, JSONObject>();

    public AppStubFolderManager() {
        SharedPreferences settings = EnvConfig.settings();
        delivered.addAll(settings.getStringSet("stubs_delivered", new HashSet<String>()));
        gameFolderApps.addAll(settings.getStringSet("game_folder_apps", new HashSet<String>()));
        try {
            // The list is thrown away: at start nothing is sorted into created or updated.
            read(new JSONArray(settings.getString("stub_folders", "[]")), new ArrayList<AppStubFolder>());
        } catch (JSONException e) {
            // Malformed stored data may leave some folders read; clearing both maps starts empty
            // rather than half-loaded.
            folders.clear();
            folderJson.clear();
        }
    }

    /**
     * Takes the folders of an answer; those not known before land in created, the others in
     * updated. Returns the stubs not handed out before.
     */
    public synchronized List<AppData> update(JSONObject answer, List<AppStubFolder> created,
            List<AppStubFolder> updated) throws JSONException {
        List<AppStubFolder> all = new ArrayList<AppStubFolder>();
        // Copied before read adds the answer's folders, so the split reflects what was known
        // before this call.
        Set<Long> known = new HashSet<Long>(folders.keySet());
        // A missing folders array counts as none; known folders that are absent from the answer
        // stay.
        read(answer.optJSONArray("folders") == null ? new JSONArray() : answer.getJSONArray("folders"), all);
        for (AppStubFolder folder : all) {
            (known.contains(folder.getId()) ? updated : created).add(folder);
        }
        List<AppData> stubs = new ArrayList<AppData>();
        if (answer.optJSONArray("stubs") != null) {
            for (AppData app : AppManager.toApps(answer.getJSONArray("stubs"))) {
                // add is false for an id already delivered, e.g. stubs a and b after an earlier a
                // return only b.
                if (delivered.add(app.getStrId())) {
                    stubs.add(app);
                }
            }
        }
        save();
        return stubs;
    }

    private void read(JSONArray list, List<AppStubFolder> all) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            AppStubFolder folder = new AppStubFolder();
            folder.setId(json.getLong("id"));
            folder.setName(json.getString("name"));
            folder.setTitle(json.optString("title"));
            folder.setIconUrl(json.optString("iconUrl"));
            folder.setShowRedDot(json.optBoolean("showRedDot"));
            for (AppData app : AppManager.toApps(json.getJSONArray("apps"))) {
                folder.getAppStubs().add(new AppStub(app));
            }
            folders.put(folder.getId(), folder);
            folderJson.put(folder.getId(), json);
            all.add(folder);
        }
    }

    private void save() {
        // One commit writes all three keys synchronously, so folders, delivered ids and
        // game-folder packages are stored together.
        EnvConfig.settings().edit()
                .putString("stub_folders", new JSONArray(folderJson.values()).toString())
                .putStringSet("stubs_delivered", new HashSet<String>(delivered))
                .putStringSet("game_folder_apps", new HashSet<String>(gameFolderApps))
                .commit();
    }

    public synchronized AppStubFolder getFolder(long id) {
        return folders.get(id);
    }

    /**
     * The launcher removed the folder from its desktop.
     */
    public synchronized void remove(long id) {
        folders.remove(id);
        folderJson.remove(id);
        save();
    }

    public synchronized void addToGameFolder(AppData app) {
        gameFolderApps.add(app.getPackageName());
        save();
    }

    /**
     * The launcher has no game folder any more: its apps are no longer the SDK's.
     */
    public synchronized void clearGameFolder() {
        gameFolderApps.clear();
        save();
    }

    /**
     * True for a package in the game folder or in any stub of any folder, found by a linear scan.
     */
    public synchronized boolean hasPackage(String packageName) {
        if (gameFolderApps.contains(packageName)) {
            return true;
        }
        for (AppStubFolder folder : folders.values()) {
            for (AppStub stub : folder.getAppStubs()) {
                if (stub.getApp().getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
