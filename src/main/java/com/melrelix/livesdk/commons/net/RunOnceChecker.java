package com.melrelix.livesdk.commons.net;

import com.melrelix.livesdk.commons.system.SystemFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a background task of a kind run at most once per interval.
 */
public class RunOnceChecker {

    static final long INTERVAL = 30 * 60 * 1000L;

    private static final Map<String, RunOnceChecker> checkers = new HashMap<String, RunOnceChecker>();

    private long lastRun = -1;

    public static synchronized RunOnceChecker getChecker(String key) {
        RunOnceChecker checker = checkers.get(key);
        if (checker == null) {
            checker = new RunOnceChecker();
            checkers.put(key, checker);
        }
        return checker;
    }

    /**
     * True, and counted as a run, when no run was counted within the interval.
     */
    public synchronized boolean canRun() {
        long now = SystemFacade.getInstance().getCurrentTimeMillis();
        if (lastRun >= 0 && now - lastRun < INTERVAL) {
            return false;
        }
        lastRun = now;
        return true;
    }
}
