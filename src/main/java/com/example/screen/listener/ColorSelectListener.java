/*
 * Callback that receives the selected color as an int value.
 */
package com.example.screen.listener;

public  interface ColorSelectListener {
    void onColorSelect(int colorSelect);
}
