package com.melrelix.livesdk.modules.theme;

/**
 * A theme of the server's list: where its preview and its zip are fetched from.
 */
public class OnlineTheme extends ThemeInfo {

    private String previewUrl;
    private String fileUrl;

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
