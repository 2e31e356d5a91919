/*
 * Single-method callback that receives a scan's outcome once the scanner finishes.
 */
package com.miririx;

/**
 * The result of a QR scan: 0 or -1, and a json text with code and message.
 */
public interface NKScannerListener {
    void onResult(int code, String result);
}
