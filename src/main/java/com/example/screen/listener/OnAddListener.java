/*
 * Callback pair signalling that adding has started and that it has finished.
 */
package com.example.screen.listener;

public interface OnAddListener {
    void onAdding();
    void finishAdd();
}
