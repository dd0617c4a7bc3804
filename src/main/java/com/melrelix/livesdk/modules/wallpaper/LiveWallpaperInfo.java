package com.melrelix.livesdk.modules.wallpaper;

import java.io.Serializable;

/**
 * A wallpaper of the store: its id and name, where its preview and image are fetched from, and
 * where they are kept once downloaded (LiveStore/wallpaper/).
 */
public class LiveWallpaperInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String previewUrl;
    private String imageUrl;
    private String previewPath;
    private String localPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The downloaded preview, null before the download.
     */
    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    /**
     * The downloaded image, null before the download.
     */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
