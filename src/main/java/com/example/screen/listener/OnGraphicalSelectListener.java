/*
 * Callback for a chosen EditGraphicalControler.Graphical type, with a separate method for setting
 * the default type.
 */
package com.example.screen.listener;

import com.example.screen.control.EditGraphicalControler;

public interface OnGraphicalSelectListener {
    void onGraphicalSelect(EditGraphicalControler.Graphical type);
    void setDefault(EditGraphicalControler.Graphical type);

}
