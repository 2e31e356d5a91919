/*
 * Wraps android.util.Log with a tag and a minimum priority for each instance, so each level method
 * forwards to Log only when the instance's level allows it. Levels use Log's constants, which rise
 * from VERBOSE to ERROR, and a message is written when level is at most that method's priority.
 * The shared NKLog instance logs everything, while createNKLog instances default to errors only.
 * Null messages and throwables are printed as the text null, and malformed format strings fall
 * back to the raw text.
 */
package com.miririx.nkodatasdk.util;

import android.util.Log;

public class NKDataLog {
    /**
     * Shared logger at VERBOSE, so every d, i, w and e call made through it is written.
     */
    public static NKDataLog NKLog = new NKDataLog("NKDataLog");

    private int level;
    private String tag;

    /**
     * Longest tag kept; a 30-character tag is cut to its first 23 characters.
     */
    private static final int TAG_MAX_LENGTH = 23;

    private NKDataLog(String tag) {
        this(tag, Log.VERBOSE);
    }

    /**
     * A null tag is rejected with IllegalArgumentException, and this includes createNKLog(Class)
     * given null.
     */
    private NKDataLog(String tag, int level) {
        if (null == tag) {
            throw new IllegalArgumentException("Tag cannot be null");
        }

        if (TAG_MAX_LENGTH < tag.length()) {
            tag = tag.substring(0, TAG_MAX_LENGTH);
        }

        this.tag = tag;
        this.level = level;
    }

    /**
     * Uses the class's simple name as the tag, so a class Foo in any package gives tag Foo, and
     * logs at ERROR.
     */
    public static NKDataLog createNKLog(Class<?> cls) {
        return createNKLog(null != cls ? cls.getSimpleName() : null);
    }

    public static NKDataLog createNKLog(String tag) {
        return new NKDataLog(tag, Log.ERROR);
    }

    public static NKDataLog createNKLog(String tag, int level) {
        return new NKDataLog(tag, level);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Example with level ERROR: isWarnEnabled compares ERROR <= WARN, which is false, so only the
     * e methods write; setLevel(Log.VERBOSE) opens all five levels.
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

    public void v(String msg) {
        if (isVerboseEnabled()) {
            Log.v(tag, nullSafeMessage(msg));
        }
    }

    /**
     * Formats only after the level check passes, so a disabled call never runs String.format.
     */
    public void v(String msg, Object... args) {
        if (isVerboseEnabled()) {
            String message = formatMessage(msg, args);
            Log.v(tag, nullSafeMessage(message));
        }
    }

    /**
     * Logs the throwable's message as the text and passes the throwable on for its stack trace.
     */
    public void v(Throwable tr) {
        if (isVerboseEnabled()) {
            Log.v(tag, nullSafeMessage(tr), tr);
        }
    }

    public void v(String msg, Throwable tr) {
        if (isVerboseEnabled()) {
            Log.v(tag, nullSafeMessage(msg), tr);
        }
    }

    public void d(String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, nullSafeMessage(msg));
        }
    }

    public void d(String msg, Object... args) {
        if (isDebugEnabled()) {
            String message = formatMessage(msg, args);
            Log.d(tag, nullSafeMessage(message));
        }
    }

    public void d(Throwable tr) {
        if (isDebugEnabled()) {
            Log.d(tag, nullSafeMessage(tr), tr);
        }
    }

    public void d(String msg, Throwable tr) {
        if (isDebugEnabled()) {
            Log.d(tag, nullSafeMessage(msg), tr);
        }
    }

    public void i(String msg) {
        if (isInfoEnabled()) {
            Log.i(tag, nullSafeMessage(msg));
        }
    }

    public void i(String msg, Object... args) {
        if (isInfoEnabled()) {
            String message = formatMessage(msg, args);
            Log.i(tag, nullSafeMessage(message));
        }
    }

    public void i(Throwable tr) {
        if (isInfoEnabled()) {
            Log.i(tag, nullSafeMessage(tr), tr);
        }
    }

    public void i(String msg, Throwable tr) {
        if (isInfoEnabled()) {
            Log.i(tag, nullSafeMessage(msg), tr);
        }
    }

    public void w(String msg) {
        if (isWarnEnabled()) {
            Log.w(tag, nullSafeMessage(msg));
        }
    }

    public void w(String msg, Object... args) {
        if (isWarnEnabled()) {
            String message = formatMessage(msg, args);
            Log.w(tag, nullSafeMessage(message));
        }
    }

    public void w(Throwable tr) {
        if (isWarnEnabled()) {
            Log.w(tag, nullSafeMessage(tr), tr);
        }
    }

    public void w(String msg, Throwable tr) {
        if (isWarnEnabled()) {
            Log.w(tag, nullSafeMessage(msg), tr);
        }
    }

    public void e(String msg) {
        if (isErrorEnabled()) {
            Log.e(tag, nullSafeMessage(msg));
        }
    }

    public void e(String msg, Object... args) {
        if (isErrorEnabled()) {
            String message = formatMessage(msg, args);
            Log.e(tag, nullSafeMessage(message));
        }
    }

    public void e(Throwable tr) {
        if (isErrorEnabled()) {
            Log.e(tag, nullSafeMessage(tr), tr);
        }
    }

    public void e(String msg, Throwable tr) {
        if (isErrorEnabled()) {
            Log.e(tag, nullSafeMessage(msg), tr);
        }
    }

    /**
     * Any IllegalArgumentException from String.format, such as a bad specifier or a missing
     * argument, and a null format both return the unformatted msg, or the text null when msg is
     * null.
     */
    private String formatMessage(String msg, Object... args) {
        String message;

        try {
            message = String.format(msg, args);
        } catch (IllegalArgumentException e) {
            // catch IllegalArgumentException if any
            message = nullSafeMessage(msg);
        } catch (NullPointerException e) {
            // null format string
            message = nullSafeMessage(msg);
        }

        return message;
    }

    private String nullSafeMessage(Throwable tr) {
        // A throwable whose message is null also yields the text null.
        return null == tr ? "null" : nullSafeMessage(tr.getMessage());
    }

    private String nullSafeMessage(String msg) {
        return null == msg ? "null" : msg;
    }
}
