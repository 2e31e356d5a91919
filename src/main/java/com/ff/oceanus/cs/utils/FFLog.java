/*
 * Wraps android.util.Log with a fixed tag and an adjustable minimum level. Each of the four
 * overloads per level first checks the threshold, then passes "null" in place of null messages.
 * The format variants fall back to the raw format string when formatting fails. FFGame is the
 * shared instance used across the package; createNKLog builds others.
 */
package com.ff.oceanus.cs.utils;

import android.util.Log;

public class FFLog {
    /**
     * Longer tags are cut to this many characters.
     */
    private static final int TAG_MAX_LENGTH = 23;

    /**
     * Shared default logger at VERBOSE, so every level is output.
     */
    public static FFLog FFGame = new FFLog("FFGame");

    private String tag;
    private int level;

    private FFLog(String tag) {
        this(tag, Log.VERBOSE);
    }

    /**
     * A null tag throws. A 30-character tag keeps only its first 23 characters.
     */
    private FFLog(String tag, int level) {
        if (tag == null) {
            throw new IllegalArgumentException("Tag cannot be null");
        }
        this.tag = TAG_MAX_LENGTH < tag.length() ? tag.substring(0, TAG_MAX_LENGTH) : tag;
        this.level = level;
    }

    /**
     * A null class becomes a null tag, which the constructor rejects with
     * IllegalArgumentException.
     */
    public static FFLog createNKLog(Class<?> clazz) {
        return createNKLog(clazz != null ? clazz.getSimpleName() : null);
    }

    public static FFLog createNKLog(String tag) {
        return new FFLog(tag, Log.VERBOSE);
    }

    public static FFLog createNKLog(String tag, int level) {
        return new FFLog(tag, level);
    }

    /**
     * Gets the current logging level.
     *
     * @return current logging level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Sets the logging level.
     *
     * @param level should be one of the constants found in {@link Log}
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Log constants rise with severity, from VERBOSE 2 to ERROR 6, and a level is enabled when the
     * threshold is at or below it. Setting the level to Log.WARN, for example, enables only w and
     * e.
     */
    public boolean isVerboseEnabled() {
        return level <= Log.VERBOSE;
    }

    public boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public boolean isInfoEnabled() {
        return level <= Log.INFO;
    }

    public boolean isWarnEnabled() {
        return level <= Log.WARN;
    }

    public boolean isErrorEnabled() {
        return level <= Log.ERROR;
    }

    public void v(String message) {
        if (isVerboseEnabled()) {
            Log.v(tag, nullSafeMessage(message));
        }
    }

    /**
     * Formatting happens only after the level check, so disabled levels skip the String.format
     * cost.
     */
    public void v(String messageFormat, Object... args) {
        if (isVerboseEnabled()) {
            String message = formatMessage(messageFormat, args);
            Log.v(tag, nullSafeMessage(message));
        }
    }

    /**
     * The throwable's message becomes the log text, or "null" when it has none; the stack trace is
     * passed separately.
     */
    public void v(Throwable throwable) {
        if (isVerboseEnabled()) {
            Log.v(tag, nullSafeMessage(throwable), throwable);
        }
    }

    public void v(String message, Throwable throwable) {
        if (isVerboseEnabled()) {
            Log.v(tag, nullSafeMessage(message), throwable);
        }
    }

    public void d(String message) {
        if (isDebugEnabled()) {
            Log.d(tag, nullSafeMessage(message));
        }
    }

    public void d(String messageFormat, Object... args) {
        if (isDebugEnabled()) {
            String message = formatMessage(messageFormat, args);
            Log.d(tag, nullSafeMessage(message));
        }
    }

    public void d(Throwable throwable) {
        if (isDebugEnabled()) {
            Log.d(tag, nullSafeMessage(throwable), throwable);
        }
    }

    public void d(String message, Throwable throwable) {
        if (isDebugEnabled()) {
            Log.d(tag, nullSafeMessage(message), throwable);
        }
    }

    public void i(String message) {
        if (isInfoEnabled()) {
            Log.i(tag, nullSafeMessage(message));
        }
    }

    public void i(String messageFormat, Object... args) {
        if (isInfoEnabled()) {
            String message = formatMessage(messageFormat, args);
            Log.i(tag, nullSafeMessage(message));
        }
    }

    public void i(Throwable throwable) {
        if (isInfoEnabled()) {
            Log.i(tag, nullSafeMessage(throwable), throwable);
        }
    }

    public void i(String message, Throwable throwable) {
        if (isInfoEnabled()) {
            Log.i(tag, nullSafeMessage(message), throwable);
        }
    }

    public void w(String message) {
        if (isWarnEnabled()) {
            Log.w(tag, nullSafeMessage(message));
        }
    }

    public void w(String messageFormat, Object... args) {
        if (isWarnEnabled()) {
            String message = formatMessage(messageFormat, args);
            Log.w(tag, nullSafeMessage(message));
        }
    }

    public void w(Throwable throwable) {
        if (isWarnEnabled()) {
            Log.w(tag, nullSafeMessage(throwable), throwable);
        }
    }

    public void w(String message, Throwable throwable) {
        if (isWarnEnabled()) {
            Log.w(tag, nullSafeMessage(message), throwable);
        }
    }

    public void e(String message) {
        if (isErrorEnabled()) {
            Log.e(tag, nullSafeMessage(message));
        }
    }

    public void e(String messageFormat, Object... args) {
        if (isErrorEnabled()) {
            String message = formatMessage(messageFormat, args);
            Log.e(tag, nullSafeMessage(message));
        }
    }

    public void e(Throwable throwable) {
        if (isErrorEnabled()) {
            Log.e(tag, nullSafeMessage(throwable), throwable);
        }
    }

    public void e(String message, Throwable throwable) {
        if (isErrorEnabled()) {
            Log.e(tag, nullSafeMessage(message), throwable);
        }
    }

    /**
     * A bad pattern such as "%d" with a string argument, or a null format, logs the format as-is
     * instead of throwing.
     */
    private String formatMessage(String format, Object... args) {
        String msg;
        try {
            msg = String.format(format, args);
        } catch (IllegalArgumentException e) {
            msg = format;
        } catch (NullPointerException e) {
            msg = format;
        }
        return nullSafeMessage(msg);
    }

    /**
     * A null throwable logs as "null", as does one without a message.
     */
    private String nullSafeMessage(Throwable t) {
        if (t == null) {
            return "null";
        } else {
            return nullSafeMessage(t.getMessage());
        }
    }

    private String nullSafeMessage(String message) {
        return message == null ? "null" : message;
    }
}
