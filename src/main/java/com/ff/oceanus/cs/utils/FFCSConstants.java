/*
 * Shared limits: largest image in bytes, and the shortest feedback length.
 */
package com.ff.oceanus.cs.utils;

/**
 * 常量类
 *
 */
public class FFCSConstants {

    public static final long MAX_IMG_SIZE = 2*1024 * 1024;

    public static final int FEEDBACK_MIN_CHARS = 5;

}
