package com.melrelix.livesdk.commons.net;

/**
 * Base of the SDK's callbacks: onError tells that the request failed.
 */
public interface NetCallback {
    default void onError() {
    }
}
