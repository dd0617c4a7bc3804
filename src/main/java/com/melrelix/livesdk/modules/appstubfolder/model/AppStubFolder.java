/*
 * Mutable holder for one server folder, filled field by field by the stub folder manager while it
 * parses the folder's JSON; the id is the key the manager stores it under and looks it up by.
 */
package com.melrelix.livesdk.modules.appstubfolder.model;

import com.melrelix.livesdk.modules.appstub.model.AppStub;

import java.util.ArrayList;
import java.util.List;

/**
 * A desktop folder of app stubs that the server hands out.
 */
public class AppStubFolder {

    private long id;
    private String name;
    private String title;
    private String iconUrl;
    private boolean showRedDot;
    /**
     * Starts empty and is returned live by getAppStubs, which is how stubs are added, since there
     * is no setter.
     */
    private List<AppStub> appStubs = new ArrayList<AppStub>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    public List<AppStub> getAppStubs() {
        return appStubs;
    }
}
