package com.melrelix.livesdk.modules.app;

/**
 * Where an app stands: its status code and the download's progress in percent.
 */
public class AppStatus {

    public static final int NONE = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSED = 2;
    public static final int DOWNLOADED = 3;
    public static final int INSTALLED = 4;

    private final int status;
    private final int progress;

    public AppStatus(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
