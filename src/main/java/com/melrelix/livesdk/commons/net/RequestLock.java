package com.melrelix.livesdk.commons.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one request of a kind running at a time: tryLock fails while the holder has not unlocked.
 */
public class RequestLock {

    private static final Map<String, RequestLock> locks = new HashMap<String, RequestLock>();

    private boolean locked;

    public static synchronized RequestLock forKey(String key) {
        RequestLock lock = locks.get(key);
        if (lock == null) {
            lock = new RequestLock();
            locks.put(key, lock);
        }
        return lock;
    }

    public synchronized boolean tryLock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public synchronized void unlock() {
        locked = false;
    }
}
