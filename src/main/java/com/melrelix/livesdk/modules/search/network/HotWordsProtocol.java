/*
 * Fetches the hot words on whatever thread runs it and posts them on the event bus as a
 * HotWordsEvent carrying the caller's tag.
 */
package com.melrelix.livesdk.modules.search.network;

import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.net.AbstractService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the hot search words: POST search/hotwords {} answers {words: [...]}.
 */
public class HotWordsProtocol implements Runnable {

    private final Object tag;

    public HotWordsProtocol(Object tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        String[] words = null;
        try {
            JSONArray list = AbstractService.post("search/hotwords", new JSONObject()).getJSONArray("words");
            words = new String[list.length()];
            for (int i = 0; i < words.length; i++) {
                words[i] = list.getString(i);
            }
        } catch (Exception e) {
            // Any failure, whether in the request or from a missing or malformed words array,
            // posts null rather than a partly filled array.
            words = null;
        }
        EventCenter.getInstance().post(new HotWordsEvent(tag, words));
    }
}
