package com.melrelix.livesdk.commons.system;

/**
 * The clock the SDK reads; a test may set another through setInstance.
 */
public class SystemFacade {

    private static SystemFacade instance = new SystemFacade();

    public static SystemFacade getInstance() {
        return instance;
    }

    public static void setInstance(SystemFacade facade) {
        instance = facade;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
