/*
 * Callback for hot search words that receives the fetched words array.
 */
package com.melrelix.livesdk.modules.search;

import com.melrelix.livesdk.commons.net.NetCallback;

public interface HotWordsCallback extends NetCallback {
    public void onResult(String[] hotWords);
}
