/*
 * Contract for custom-service screens that handle the back key themselves.
 */
package com.ff.oceanus.cs.ui;

public interface BaseUI {
    void onBackPressed();
}
