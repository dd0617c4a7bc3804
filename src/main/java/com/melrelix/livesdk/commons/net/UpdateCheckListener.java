package com.melrelix.livesdk.commons.net;

import android.os.Bundle;

/**
 * Result of an update check: needUpdate, apkpath (the downloaded APK), title and content.
 */
public interface UpdateCheckListener {
    void onNetworkError();

    void onResult(Bundle result);
}
