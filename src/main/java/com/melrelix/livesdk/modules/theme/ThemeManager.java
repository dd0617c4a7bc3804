/*
 * Lists, downloads, deletes and selects themes kept as files in a directory under the app's
 * internal files dir. A theme counts as downloaded only when its zip exists. find is the one place
 * that turns those files into a ThemeInfo, and it serves both the server list and the local scan.
 * The current id lives in the SDK settings and falls back to the built-in theme.
 */
package com.melrelix.livesdk.modules.theme;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.net.AbstractService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Themes: the server's list (POST theme/list {} answers {themes: [{id, name, previewUrl,
 * fileUrl}]}), the downloaded ones in LiveStore/theme (&lt;id&gt;.zip, &lt;id&gt;.png preview,
 * &lt;id&gt;.json record), and the id of the current one.
 */
public class ThemeManager {

    /**
     * The id of the built-in theme.
     */
    public static final String DEFAULT_THEME = "milarix1234567890";

    /**
     * Returns a new File on each call; the directory is not created here.
     */
    public static File getDir() {
        return new File(AppContext.getContext().getFilesDir(), "LiveStore/theme");
    }

    public List<OnlineTheme> loadOnlineThemes() throws IOException {
        List<OnlineTheme> themes = new ArrayList<OnlineTheme>();
        try {
            // A JSON error in the answer is rethrown as IOException.
            JSONArray list = AbstractService.post("theme/list", new JSONObject()).getJSONArray("themes");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                OnlineTheme theme = new OnlineTheme();
                theme.setId(json.getString("id"));
                theme.setName(json.getString("name"));
                theme.setPreviewUrl(json.getString("previewUrl"));
                theme.setFileUrl(json.getString("fileUrl"));
                // Marks themes already downloaded: find sets the file path and preview and
                // replaces the server's name with the stored one; for the others filePath stays
                // null.
                find(theme);
                themes.add(theme);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return themes;
    }

    public List<ThemeInfo> getDownloadedThemes() {
        List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        // null when the directory does not exist, which gives an empty list.
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".zip")) {
                    ThemeInfo theme = new ThemeInfo();
                    // Strips the four characters of .zip, e.g. blue.zip gives the id blue.
                    theme.setId(name.substring(0, name.length() - 4));
                    if (find(theme)) {
                        themes.add(theme);
                    }
                }
            }
        }
        return themes;
    }

    /**
     * Fills in the stored zip, preview and name of the theme when it is downloaded.
     */
    private boolean find(ThemeInfo theme) {
        File zip = new File(getDir(), theme.getId() + ".zip");
        if (!zip.isFile()) {
            return false;
        }
        theme.setFilePath(zip.getPath());
        theme.getPreviewImages().clear();
        // The preview path is set whether or not the png exists.
        theme.getPreviewImages().add(new File(getDir(), theme.getId() + ".png").getPath());
        try {
            RandomAccessFile record = new RandomAccessFile(new File(getDir(), theme.getId() + ".json"), "r");
            byte[] data = new byte[(int) record.length()];
            record.readFully(data);
            record.close();
            // A missing or unreadable record falls back to the id as the name, e.g. a theme blue
            // then shows as blue.
            theme.setName(new JSONObject(new String(data, "UTF-8")).getString("name"));
        } catch (Exception e) {
            theme.setName(theme.getId());
        }
        return true;
    }

    /**
     * Fetches the theme's zip and preview into the store; false when that failed.
     */
    public boolean download(OnlineTheme theme) {
        File zip = new File(getDir(), theme.getId() + ".zip");
        // The preview comes first; when it fails, the zip is not fetched.
        if (!AbstractService.download(theme.getPreviewUrl(), new File(getDir(), theme.getId() + ".png"))
                || !AbstractService.download(theme.getFileUrl(), zip)) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(getDir(), theme.getId() + ".json"));
            try {
                // The record stores the name so getDownloadedThemes can show it without the server
                // list.
                out.write(new JSONObject().put("id", theme.getId()).put("name", theme.getName())
                        .toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Without a record the zip is removed, so the theme is not reported as downloaded.
            zip.delete();
            return false;
        }
        // True when the zip is on disk; it also fills in the file path, preview and name of the
        // passed theme.
        return find(theme);
    }

    /**
     * Removes a downloaded theme; the built-in one becomes current when it was. False when it was
     * not downloaded.
     */
    public boolean delete(String id) {
        File zip = new File(getDir(), id + ".zip");
        // delete is false when there is no zip, and then nothing else is touched.
        if (!zip.delete()) {
            return false;
        }
        new File(getDir(), id + ".png").delete();
        new File(getDir(), id + ".json").delete();
        // Keeps the setting from naming the removed theme.
        if (id.equals(getCurrentId())) {
            setCurrentId(DEFAULT_THEME);
        }
        return true;
    }

    public String getCurrentId() {
        // The built-in theme until an id is set.
        return EnvConfig.settings().getString("current_theme", DEFAULT_THEME);
    }

    public void setCurrentId(String id) {
        EnvConfig.settings().edit().putString("current_theme", id).commit();
    }
}
