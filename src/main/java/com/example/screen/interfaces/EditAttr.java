/*
 * Operations an editable item offers: set its color, check or remove its edit, and fix it in
 * place.
 */
package com.example.screen.interfaces;

public interface EditAttr {
    void setColor(int color);
    boolean hasEdit();
    void removeEdit();
    void fixed();
    boolean isFixed();
}
