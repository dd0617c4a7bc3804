/*
 * Each call makes a new Logger that carries the given tag.
 */
package com.melrelix.livesdk.commons.log;

public class LoggerProvider {
    public static ILogger getLogger(String tag) {
        return new Logger(tag);
    }
}
