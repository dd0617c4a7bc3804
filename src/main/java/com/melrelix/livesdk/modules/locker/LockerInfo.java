package com.melrelix.livesdk.modules.locker;

/**
 * A lock screen of the store.
 */
public class LockerInfo {
}
