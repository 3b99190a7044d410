package com.example.screen.data;

/**
 * 画笔透明度（百分比）
 */
public class Alpha {
    private int percent;
    private boolean selected;

    public Alpha(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
