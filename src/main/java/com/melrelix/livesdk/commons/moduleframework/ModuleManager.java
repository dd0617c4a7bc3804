package com.melrelix.livesdk.commons.moduleframework;

import com.melrelix.livesdk.commons.db.IDataTable;
import com.melrelix.livesdk.commons.db.SdkDatabase;
import com.melrelix.livesdk.commons.eventbus.EventCenter;

/**
 * Loads a module: its tables are created, it is initialised, and when enabled its features start
 * receiving events.
 */
public class ModuleManager {

    public static void load(AbsModule module) {
        for (IDataTable table : module.getTables()) {
            SdkDatabase.get().execSQL(table.getCreateSql());
        }
        module.init();
        if (module.isDefaultEnabled()) {
            for (IFeature feature : module.getFeatures()) {
                EventCenter.getInstance().register(feature);
            }
            module.onEnabled(true);
        }
    }
}
