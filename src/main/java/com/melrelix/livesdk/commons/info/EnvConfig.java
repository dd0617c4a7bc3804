package com.melrelix.livesdk.commons.info;

import android.content.SharedPreferences;

import com.melrelix.livesdk.commons.AppContext;
import com.milarix.engine.framework.sharedstore.PrefsStore;

/**
 * The SDK's settings (preferences "livesdk_config"): the environment, and the address of the
 * server it talks to.
 */
public class EnvConfig {

    public static final String SERVER_URL = "server_url";

    public static SharedPreferences settings() {
        return new PrefsStore(AppContext.getContext(), "livesdk_config").preferences;
    }

    /**
     * 0 Release, 1 Verify, 2 正式, 3 测试.
     */
    public static int getEnvironment() {
        return settings().getInt("environment", 0);
    }

    /**
     * The server's base address: the setting server_url, else the system property livesdk.server,
     * else "" (no server).
     */
    public static String getServerUrl() {
        return settings().getString(SERVER_URL, System.getProperty("livesdk.server", ""));
    }

    public static void setServerUrl(String url) {
        settings().edit().putString(SERVER_URL, url).commit();
    }
}
