/*
 * Describes a circle by centre, radius R, fill flag, stroke width, alpha and colour, with a
 * point-in-circle test. Defaults are alpha 255, unfilled, stroke 5 and white. Only the float
 * constructor creates its own centre point. The other constructors keep the caller's MyPoint
 * reference, so moving that point moves the circle.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

import android.graphics.Color;

/**
 * 圆形类
 *
 */
public class Circular {
    /**
     * 圆心坐标
     */
    private MyPoint center;
    /**
     * 覆盖度
     */
    private int alpha = 255;
    /**
     * 半径
     */
    private int R;
    /**
     * 是否填充
     */
    private boolean fill = false;
    /**
     * 线宽，fill为true是无效
     */
    private int strokeWith = 5;
    /**
     * 颜色
     */
    private int color = Color.WHITE;

    public Circular(float x, float y, int r, boolean fill, int strokeWith) {
        this.center = new MyPoint(x, y, 10000, 10000, -10000, -10000);
        this.R = r;
        this.fill = fill;
        this.strokeWith = strokeWith;
    }

    public Circular(MyPoint center, int r) {
        this.center = center;
        this.R = r;
    }

    public Circular(MyPoint center, int r, int strokeWith) {
        this.center = center;
        this.R = r;
        this.strokeWith = strokeWith;
    }

    public Circular(MyPoint center, int R, boolean fill) {
        this.center = center;
        this.R = R;
        this.fill = fill;
    }

    public Circular(MyPoint center, int R, boolean fill, int strokeWith) {
        this.center = center;
        this.R = R;
        this.fill = fill;
        this.strokeWith = strokeWith;
    }

    public boolean IsInCircular(MyPoint point) {
        if (point != null && center != null) {
            float distance = point.getDistance(center);
            // The radius is inclusive: with R 50, a point exactly 50 away counts as inside. A null
            // point or centre gives false.
            if (distance <= R) {
                return true;
            }
        }
        return false;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public MyPoint getCenter() {
        return center;
    }

    public void setCenter(MyPoint center) {
        this.center = center;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getR() {
        return R;
    }

    public void setR(int r) {
        R = r;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public int getStrokeWith() {
        return strokeWith;
    }

    public void setStrokeWith(int strokeWith) {
        this.strokeWith = strokeWith;
    }
}
