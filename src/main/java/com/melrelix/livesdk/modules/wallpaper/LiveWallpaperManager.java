/*
 * Keeps the wallpaper store in step with the server. Server entries and the .json records in the
 * store both become LiveWallpaperInfo objects and pass through find. find counts a wallpaper as
 * downloaded only when its record and its image are both files and the record's name reads back.
 * download writes the preview, then the image, then the record, and delete removes the record
 * first, so the record marks a complete download. The current id lives in the shared settings.
 */
package com.melrelix.livesdk.modules.wallpaper;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.net.AbstractService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Wallpapers: the server's list (POST wallpaper/list {} answers {wallpapers: [{id, name,
 * previewUrl, imageUrl}]}), the downloaded ones in LiveStore/wallpaper (&lt;id&gt;.png image,
 * &lt;id&gt;_preview.png, &lt;id&gt;.json record), and the id of the current one.
 */
public class LiveWallpaperManager {

    public static final String DEFAULT_WALLPAPER = "wallpaper_default";

    public static File getDir() {
        return new File(AppContext.getContext().getFilesDir(), "LiveStore/wallpaper");
    }

    /**
     * Blocking network call. A missing key in the answer or in any entry becomes an IOException,
     * so one bad entry fails the whole list.
     */
    public List<LiveWallpaperInfo> loadOnlineWallpapers() throws IOException {
        List<LiveWallpaperInfo> wallpapers = new ArrayList<LiveWallpaperInfo>();
        try {
            JSONArray list = AbstractService.post("wallpaper/list", new JSONObject()).getJSONArray("wallpapers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                LiveWallpaperInfo wallpaper = new LiveWallpaperInfo();
                wallpaper.setId(json.getString("id"));
                wallpaper.setName(json.getString("name"));
                wallpaper.setPreviewUrl(json.getString("previewUrl"));
                wallpaper.setImageUrl(json.getString("imageUrl"));
                // For an entry already in the store, this sets both local paths and replaces the
                // server's name with the stored one; other entries keep null paths.
                find(wallpaper);
                wallpapers.add(wallpaper);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return wallpapers;
    }

    /**
     * Reads only the store, one entry per .json record. The id is the file name minus its
     * five-character suffix, e.g. "sea.json" gives "sea". Records whose image is missing, or that
     * cannot be read, are left out.
     */
    public List<LiveWallpaperInfo> getLocalWallpapers() {
        List<LiveWallpaperInfo> wallpapers = new ArrayList<LiveWallpaperInfo>();
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".json")) {
                    LiveWallpaperInfo wallpaper = new LiveWallpaperInfo();
                    wallpaper.setId(name.substring(0, name.length() - 5));
                    if (find(wallpaper)) {
                        wallpapers.add(wallpaper);
                    }
                }
            }
        }
        return wallpapers;
    }

    /**
     * Fills in the stored image, preview and name of the wallpaper when it is downloaded.
     */
    private boolean find(LiveWallpaperInfo wallpaper) {
        File record = new File(getDir(), wallpaper.getId() + ".json");
        File image = new File(getDir(), wallpaper.getId() + ".png");
        // The preview is not checked, so previewPath may name a file that is absent.
        if (!record.isFile() || !image.isFile()) {
            return false;
        }
        try {
            RandomAccessFile in = new RandomAccessFile(record, "r");
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            in.close();
            wallpaper.setName(new JSONObject(new String(data, "UTF-8")).getString("name"));
        } catch (Exception e) {
            return false;
        }
        wallpaper.setLocalPath(image.getPath());
        wallpaper.setPreviewPath(new File(getDir(), wallpaper.getId() + "_preview.png").getPath());
        return true;
    }

    /**
     * Fetches the wallpaper's image and preview into the store; false when that failed.
     */
    public boolean download(LiveWallpaperInfo wallpaper) {
        // When the preview fails, the image is not tried; the record is written only after both
        // have arrived.
        if (!AbstractService.download(wallpaper.getPreviewUrl(), new File(getDir(), wallpaper.getId() + "_preview.png"))
                || !AbstractService.download(wallpaper.getImageUrl(), new File(getDir(), wallpaper.getId() + ".png"))) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(getDir(), wallpaper.getId() + ".json"));
            try {
                out.write(new JSONObject().put("id", wallpaper.getId()).put("name", wallpaper.getName())
                        .toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return false;
        }
        // Reading the record back sets both local paths on the caller's object.
        return find(wallpaper);
    }

    /**
     * Removes a downloaded wallpaper; the default one becomes current when it was.
     */
    public boolean delete(LiveWallpaperInfo wallpaper) {
        // When the record cannot be deleted, as for a wallpaper never downloaded, nothing else is
        // touched; the deletions that follow are not checked.
        if (!new File(getDir(), wallpaper.getId() + ".json").delete()) {
            return false;
        }
        new File(getDir(), wallpaper.getId() + ".png").delete();
        new File(getDir(), wallpaper.getId() + "_preview.png").delete();
        if (wallpaper.getId().equals(getCurrentId())) {
            setCurrentId(DEFAULT_WALLPAPER);
        }
        return true;
    }

    public String getCurrentId() {
        // A missing key gives DEFAULT_WALLPAPER; setCurrentId commits the same key before it
        // returns.
        return EnvConfig.settings().getString("current_wallpaper", DEFAULT_WALLPAPER);
    }

    public void setCurrentId(String id) {
        EnvConfig.settings().edit().putString("current_wallpaper", id).commit();
    }
}
