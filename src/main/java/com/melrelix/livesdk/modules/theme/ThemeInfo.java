package com.melrelix.livesdk.modules.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme of the store: its id and name, the zip it is kept in once downloaded
 * (LiveStore/theme/&lt;id&gt;.zip) and its preview images on disk.
 */
public class ThemeInfo {

    private String id;
    private String name;
    private String filePath;
    private List<String> previewImages = new ArrayList<String>();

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

    /**
     * The downloaded zip, null before the download.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<String> getPreviewImages() {
        return previewImages;
    }
}
