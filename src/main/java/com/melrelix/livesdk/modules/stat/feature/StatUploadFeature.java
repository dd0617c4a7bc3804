/*
 * Tries one upload on each periodic task event; the result is ignored, so rows kept after a
 * failure wait for the next period.
 */
package com.melrelix.livesdk.modules.stat.feature;

import com.melrelix.livesdk.commons.moduleframework.IFeature;
import com.melrelix.livesdk.commons.service.PeriodicTaskEvent;
import com.melrelix.livesdk.modules.stat.StatManager;

/**
 * Uploads the recorded statistics once each period.
 */
public class StatUploadFeature implements IFeature {

    public void onEvent(PeriodicTaskEvent event) {
        StatManager.getInstance().upload();
    }
}
