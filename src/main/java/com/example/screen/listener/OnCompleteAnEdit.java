/*
 * Single-method callback invoked when an edit is completed.
 */
package com.example.screen.listener;

public interface OnCompleteAnEdit {
    void OnCompleteEdit();
}
