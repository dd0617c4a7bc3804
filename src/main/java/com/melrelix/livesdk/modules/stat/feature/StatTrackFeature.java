/*
 * Feature handler that passes the detail of each StatItem event it receives to StatManager.record,
 * which writes it as one row.
 */
package com.melrelix.livesdk.modules.stat.feature;

import com.melrelix.livesdk.commons.moduleframework.IFeature;
import com.melrelix.livesdk.modules.stat.StatItem;
import com.melrelix.livesdk.modules.stat.StatManager;

/**
 * Records each reported statistic in the tables.
 */
public class StatTrackFeature implements IFeature {

    public void onEvent(StatItem item) {
        StatManager.getInstance().record(item.detail);
    }
}
