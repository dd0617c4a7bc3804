package com.melrelix.livesdk.modules.gamefolder_v2;

import com.melrelix.livesdk.commons.net.NetCallback;
import com.melrelix.livesdk.modules.app.AppData;

import java.util.List;

/**
 * Receives the games recommended for a game folder, or onError when they could not be fetched.
 */
public interface GameFolderListener extends NetCallback {
    void onGameFolderUpdate();

    void onGameAdsLoaded(List<AppData> ads);
}
