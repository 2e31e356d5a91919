package com.miririx;

import android.util.Log;

/**
 * Wraps android.util.Log with its own level gate. Messages below the level are dropped before Log
 * sees them.
 */
public class NKLog {

    /**
     * Both shared loggers start at ERROR, so their d() calls print nothing until setLevel lowers
     * the level.
     */
    public static NKLog MiriRix = new NKLog("MiriRix");
    public static NKLog gRPC   = new NKLog("gRPC");

    // Used to maintain the log level
    private int level;

    // For labeling log messages. Tags longer than 23 characters are truncated.
    private String tag;

    // 23 is the maximum length of the tag
    private static final int TAG_MAX_LENGTH = 23;

    private NKLog(String tag) {
        this(tag, Log.ERROR);
    }

    private NKLog(String tag, int level) {
        if (tag == null) {
            // createNKLog(Class) with a null class ends up here and throws.
            throw new IllegalArgumentException("Tag cannot be null");
        }

        if (TAG_MAX_LENGTH < tag.length()) {
            // A 30-character name keeps only its first 23 characters.
            tag = tag.substring(0, TAG_MAX_LENGTH);
        }

        this.tag = tag;
        this.level = level;
    }

    /**
     *  It is recommended to create a new instance using the passed class name (using its simple name).
     */
    public static NKLog createNKLog(Class<?> clazz) {
        return createNKLog(clazz != null ? clazz.getSimpleName() : null);
    }

    /**
     * Create a new instance with the specified name.
     * Names longer than 23 characters are truncated.
     */
    public static NKLog createNKLog(String name) {
        return new NKLog(name, Log.ERROR);
    }

    public static NKLog createNKLog(String name, int level) {
        return new NKLog(name, level);
    }

    // Used to get the current level setting
    public int getLevel() {
        return level;
    }

    // Used to set the current level setting
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Return true if the level of this logger is set to v (VERBOSE).
     */
    public boolean isVerboseEnabled() {
        // Android levels ascend from VERBOSE (2) to ERROR (6), so a lower setting enables more
        // output. Setting Log.ASSERT (7) silences every method here.
        return level <= Log.VERBOSE;
    }

    /**
     * Return true if the level of this logger is set to v (VERBOSE) or d (DEBUG).
     */
    public boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    /**
     * Return true if the level of this logger is set to v (VERBOSE), d (DEBUG) or i (INFO).
     */
    public boolean isInfoEnabled() {
        return level <= Log.INFO;
    }

    /**
     * Return true if the level of this logger is set to WARN or lower.
     */
    public boolean isWarnEnabled() {
        return level <= Log.WARN;
    }

    /**
     * Return true if the level of this logger is set to ERROR or lower.
     */
    public boolean isErrorEnabled() {
        return level <= Log.ERROR;
    }

    // These are messages with logging level VERBOSE
    public void  v(String msg) {
        if (!isVerboseEnabled()) {
            return;
        }
        Log.v(tag, nullSafeMessage(msg));
    }

    /**
     * Formatting happens only after the level check, so disabled calls cost no String.format.
     */
    public void  v(String format, Object... args) {
        if (!isVerboseEnabled()) {
            return;
        }
        String formattedMsg = formatMessage(format, args);
        Log.v(tag, nullSafeMessage(formattedMsg));
    }

    public void  v(Throwable t) {
        if (!isVerboseEnabled()) {
            return;
        }

        // A null throwable logs the text "null" with no stack trace.
        Log.v(tag, nullSafeMessage(t), t);
    }

    public void  v(String msg, Throwable t) {
        if (!isVerboseEnabled()) {
            return;
        }
        Log.v(tag, nullSafeMessage(msg), t);
    }

    // These are messages with logging level DEBUG
    public void d(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(tag, nullSafeMessage(msg));
    }

    public void d(String format, Object... args) {
        if (!isDebugEnabled()) {
            return;
        }
        String formattedMsg = formatMessage(format, args);
        Log.d(tag, nullSafeMessage(formattedMsg));
    }

    public void d(Throwable t) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(tag, nullSafeMessage(t), t);
    }

    public void d(String msg, Throwable t) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(tag, nullSafeMessage(msg), t);
    }

    // These are messages with logging level INFO
    public void i(String msg) {
        if (!isInfoEnabled()) {
            return;
        }
        Log.i(tag, nullSafeMessage(msg));
    }

    public void i(String format, Object... args) {
        if (!isInfoEnabled()) {
            return;
        }
        String formattedMsg = formatMessage(format, args);
        Log.i(tag, nullSafeMessage(formattedMsg));
    }

    public void i(Throwable t) {
        if (!isInfoEnabled()) {
            return;
        }
        Log.i(tag, nullSafeMessage(t), t);
    }

    public void i(String msg, Throwable t) {
        if (!isInfoEnabled()) {
            return;
        }
        Log.i(tag, nullSafeMessage(msg), t);
    }

    // These are messages with logging level WARN
    public void w(String msg) {
        if (!isWarnEnabled()) {
            return;
        }
        Log.w(tag, nullSafeMessage(msg));
    }

    public void w(String format, Object... args) {
        if (!isWarnEnabled()) {
            return;
        }
        String formattedMsg = formatMessage(format, args);
        Log.w(tag, nullSafeMessage(formattedMsg));
    }

    public void w(Throwable t) {
        if (!isWarnEnabled()) {
            return;
        }
        Log.w(tag, nullSafeMessage(t), t);
    }

    public void w(String msg, Throwable t) {
        if (!isWarnEnabled()) {
            return;
        }
        Log.w(tag, nullSafeMessage(msg), t);
    }

    // These are messages with logging level ERROR
    public void e(String msg) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(tag, nullSafeMessage(msg));
    }

    public void e(String format, Object... args) {
        if (!isErrorEnabled()) {
            return;
        }
        String formattedMsg = formatMessage(format, args);
        Log.e(tag, nullSafeMessage(formattedMsg));
    }

    public void e(Throwable t) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(tag, nullSafeMessage(t), t);
    }

    public void e(String msg, Throwable t) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(tag, nullSafeMessage(msg), t);
    }

    /**
     * A null or malformed format, or mismatched args, logs the raw format instead of throwing. For
     * example, d("%d", "x") logs "%d".
     */
    private String formatMessage(String format, Object... args) {
        String result = null;
        try {
            result = String.format(format, args);
        } catch (IllegalArgumentException iae) {
            result = nullSafeMessage(format);
        } catch (NullPointerException npe) {
            // A null format falls back to the null-safe message.
            result = nullSafeMessage(format);
        }
        return result;
    }

    private String nullSafeMessage(Throwable t) {
        if (t == null) {
            return "null";
        } else {
            // A throwable without a message logs "null" as its text, but the stack trace is still
            // passed on.
            return nullSafeMessage(t.getMessage());
        }
    }

    private String nullSafeMessage(String message) {
        if (message == null) {
            return "null";
        } else {
            return message;
        }
    }
}
