/*
 * Receives the current text content as it changes, and a separate notice when the view closes.
 */
package com.example.screen.listener;

public interface OnWrittenWordsChange {
    void onContentChange(String content);

    void onViewClose();
}
