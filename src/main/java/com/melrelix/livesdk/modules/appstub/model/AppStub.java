package com.melrelix.livesdk.modules.appstub.model;

import com.melrelix.livesdk.modules.app.AppData;

/**
 * An app placed in a stub folder before it is installed.
 */
public class AppStub {

    private final AppData app;

    public AppStub(AppData app) {
        this.app = app;
    }

    public AppData getApp() {
        return app;
    }
}
