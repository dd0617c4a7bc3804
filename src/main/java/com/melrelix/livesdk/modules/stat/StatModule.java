/*
 * Declares the statistics module to the module framework: two data tables, two features, enabled
 * by default. The constructor builds both lists and fetches the shared StatManager. recordSwitch
 * stores the current time through that manager. The onEnabled and init callbacks do nothing here.
 */
package com.melrelix.livesdk.modules.stat;

import com.melrelix.livesdk.commons.db.IDataTable;
import com.melrelix.livesdk.commons.moduleframework.AbsModule;
import com.melrelix.livesdk.commons.moduleframework.IFeature;

import java.util.ArrayList;
import java.util.List;

public class StatModule extends AbsModule {

    /**
     * getTables and getFeatures return these same lists rather than copies, so changes made by
     * callers are seen by the module.
     */
    private List<IDataTable> tables = new ArrayList<IDataTable>();
    private List<IFeature> features;
    private StatManager statManager;

    public StatModule() {
        tables.add(new com.melrelix.livesdk.modules.stat.table.StatLogTable());
        tables.add(new com.melrelix.livesdk.modules.stat.table.StatEventTable());
        features = new ArrayList<IFeature>();
        features.add(new com.melrelix.livesdk.modules.stat.feature.StatUploadFeature());
        features.add(new com.melrelix.livesdk.modules.stat.feature.StatTrackFeature());

        // Kept so that recordSwitch reaches the manager without looking it up on each call.
        statManager = StatManager.getInstance();
    }

    @Override
    public String getName() {
        return "StatModule";
    }

    @Override
    public List<IFeature> getFeatures() {
        return features;
    }

    @Override
    public List<IDataTable> getTables() {
        return tables;
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    protected void onEnabled(boolean isInit) {
    }

    @Override
    public void init() {
    }

    @Override
    public void recordSwitch(boolean isDefaultOpen) {
        // The timestamp comes from SystemFacade and is passed straight to the manager.
        long now = com.melrelix.livesdk.commons.system.SystemFacade.getInstance().getCurrentTimeMillis();
        statManager.recordSwitchTime(now);
    }
}
