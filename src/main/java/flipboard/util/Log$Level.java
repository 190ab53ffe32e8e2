/*
 * Four log severities, declared from least to most severe.
 */
package flipboard.util;

/**
 * Log levels in increasing order; only INFO, WARN and ERROR reach logcat.
 */
public enum Log$Level {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
