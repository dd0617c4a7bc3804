package com.melrelix.livesdk.commons.net;

/**
 * The result of a request; the tag is what the request was made for (usually its callback).
 */
public class NetEvent {

    private final Object tag;
    private final boolean success;

    public NetEvent(Object tag, boolean success) {
        this.tag = tag;
        this.success = success;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }
}
