/*
 * Receives stroke width and alpha changes; EditStrokeFrament sends alpha already scaled to 0-255.
 */
package com.example.screen.listener;

public interface OnStrokeChangeListener {
    void OnStrokeChange(int stroke);
    void OnAlphaChange(int alpha);
}
