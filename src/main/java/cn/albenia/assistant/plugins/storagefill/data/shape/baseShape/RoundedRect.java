/*
 * Represents a rounded rectangle by centre, width, Height and corner radius, plus colour (white),
 * fill (on) and stroke width (1). It keeps postion, the top-left anchor, as the centre minus half
 * the size. setCenter, setWidth and setHeight call update to re-derive postion; the corner,
 * colour, fill and stroke setters leave it alone. Example: centre (200, 100) and 160 × 40 give
 * postion (120, 80).
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

import android.graphics.Color;

/**
 * 圆角矩形
 *
 */
public class RoundedRect {
    /**
     * 坐标
     */
    private MyPoint center;
    /**
     * 宽
     */
    private int width;
    /**
     * 高
     */
    private int Height;
    /**
     * 圆角半径
     */
    private int corners = 0;
    /**
     * 颜色
     */
    private int color = Color.WHITE;
    /**
     * 是否填充
     */
    private boolean fill = true;
    /**
     * 线宽，fill为true是无效
     */
    private int strokeWidth = 1;
    /**
     * 锚点位置（左上角）
     */
    private MyPoint postion;

    public RoundedRect(MyPoint center, int width, int height) {
        this.center = center;
        this.width = width;
        Height = height;
        // Without a centre, postion stays null until a setter supplies one through update.
        if (center != null) {
            this.postion = new MyPoint(center.x - width / 2, center.y - height / 2,
                    100000, 100000, -10000, -10000);
        }
    }

    public RoundedRect(MyPoint center, int width, int height, int corners) {
        this.center = center;
        this.width = width;
        Height = height;
        this.corners = corners;
        if (center != null) {
            this.postion = new MyPoint(center.x - width / 2, center.y - height / 2,
                    100000, 100000, -10000, -10000);
        }
    }

    /**
     * Recomputes the anchor with integer halves (width 161 subtracts 80); a null centre leaves
     * postion untouched.
     */
    private void update() {
        if (center != null) {
            if (this.postion == null) { //构造时没有中心点
                this.postion = new MyPoint(0, 0, 100000, 100000, -10000, -10000);
            }
            // Coordinates are written into the existing postion object, so a reference from
            // getPostion sees the change.
            this.postion.x = center.x - this.width / 2;
            this.postion.y = center.y - this.Height / 2;
        }
    }

    public int getCorners() {
        return corners;
    }

    public void setCorners(int corners) {
        this.corners = corners;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean f) {
        this.fill = f;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int s) {
        this.strokeWidth = s;
    }

    public MyPoint getCenter() {
        return center;
    }

    /**
     * The point is kept by reference, so moving it later does not refresh postion until another
     * setter calls update.
     */
    public void setCenter(MyPoint mCenter) {
        this.center = mCenter;
        update();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        update();
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
        update();
    }

    public MyPoint getPostion() {
        return postion;
    }

    /**
     * Overrides the anchor directly; the next setCenter, setWidth or setHeight recomputes it from
     * the centre.
     */
    public void setPostion(MyPoint postion) {
        this.postion = postion;
    }
}
