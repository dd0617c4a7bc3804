/*
 * The contract a module fulfils for ModuleManager.load, which creates getTables, calls init, and
 * then, when isDefaultEnabled, registers getFeatures and calls onEnabled.
 */
package com.melrelix.livesdk.commons.moduleframework;

import com.melrelix.livesdk.commons.db.IDataTable;

import java.util.List;

/**
 * A switchable SDK module with its own tables and features.
 */
public abstract class AbsModule {

    public abstract String getName();

    public abstract List<IFeature> getFeatures();

    public abstract List<IDataTable> getTables();

    public abstract boolean isDefaultEnabled();

    /**
     * ModuleManager.load passes true here while loading.
     */
    protected abstract void onEnabled(boolean isInit);

    public abstract void init();

    public abstract void recordSwitch(boolean isDefaultOpen);
}
