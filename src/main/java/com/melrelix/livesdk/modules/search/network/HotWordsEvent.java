/*
 * Carries a hot-words result and its tag; success is true exactly when the words array is
 * non-null.
 */
package com.melrelix.livesdk.modules.search.network;

public class HotWordsEvent extends com.melrelix.livesdk.commons.net.NetEvent {

    private String[] words;

    public HotWordsEvent(Object tag, String[] words) {
        super(tag, words != null);
        this.words = words;
    }

    public String[] getWords() {
        return words;
    }

}
