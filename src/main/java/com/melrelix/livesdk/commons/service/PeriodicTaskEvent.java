package com.melrelix.livesdk.commons.service;

/**
 * Posted by the SDK once each period while it runs; the modules do their background work on it.
 */
public class PeriodicTaskEvent {
}
