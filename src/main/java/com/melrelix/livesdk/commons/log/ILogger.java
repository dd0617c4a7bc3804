/*
 * A minimal logging contract; LoggerProvider hands out Logger instances of it.
 */
package com.melrelix.livesdk.commons.log;

public interface ILogger {
    void info(String message);
}
