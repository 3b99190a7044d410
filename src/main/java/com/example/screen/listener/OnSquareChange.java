/*
 * Parameterless callback signalling a change, with no data passed.
 */
package com.example.screen.listener;

public interface OnSquareChange {
    void OnChange();
}
