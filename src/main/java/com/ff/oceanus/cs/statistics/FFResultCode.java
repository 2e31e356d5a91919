/*
 * Holds the integer result code that marks a successful server response.
 */
package com.ff.oceanus.cs.statistics;

public class FFResultCode {

    /**
     * 成功
     */
    public static final int RESULT_SUCCESS = 0;
}
