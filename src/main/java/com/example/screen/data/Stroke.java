package com.example.screen.data;

/**
 * 画笔粗细
 */
public class Stroke {
    private int height;
    private boolean selected;

    public Stroke(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
