package com.melrelix.livesdk.commons.moduleframework;

/**
 * A manager of one SDK function; init registers it where its events come from.
 */
public abstract class AbsManager {
    public abstract void init();
}
