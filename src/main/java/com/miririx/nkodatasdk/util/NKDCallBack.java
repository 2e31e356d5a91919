/*
 * Callback contract that reports a string message on success or on error.
 */
package com.miririx.nkodatasdk.util;

public interface NKDCallBack {
    void onSuccess(String msg);

    void onError(String msg);
}
