/*
 * Holds the switch's background: a filled rounded rectangle, two labels, and the top-left postion
 * that MySwitch.isTouched reads. Everything is derived once in the constructor from centre, width
 * and height; the setters only replace fields and recompute nothing. With a null centre the
 * rectangle is still built, but both labels and postion stay null.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape;

import android.content.Context;
import android.graphics.Color;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.RoundedRect;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Text;

/**
 * 切换空中的轨道
 *
 */

public class track {
    /**
     * The default colour is applied to the rectangle only at construction; a later setColor does
     * not reach rect.
     */
    private int color = Color.rgb(67, 173, 251);
    private MyPoint postion;
    private MyPoint center;
    private int width;
    private int height;
    private RoundedRect rect;
    private Text sizeText;
    private Text proText;
    private Context mContext;

    public track(MyPoint mCenter, int mWidth, int mHeight, Context context) {
        this.center = mCenter;
        this.width = mWidth;
        this.height = mHeight;
        this.mContext = context;
        rect = new RoundedRect(center, width, height);
        // A corner radius of half the height rounds the ends fully: a height of 40 gives radius
        // 20, a pill shape.
        rect.setCorners(height / 2);
        rect.setColor(color);
        if (center != null) {
            // The size label is centred on the left quarter and the scale label on the right
            // quarter, matching the two thumb positions in MySwitch.
            MyPoint myPoint = new MyPoint(center.x - width / 4, center.y,
                    10000, 10000, -1000, -10000);
            sizeText = new Text(mContext.getResources().getString(R.string.memoryfill_switch_size),myPoint);
            MyPoint myPoint1 = new MyPoint(center.x + width / 4, center.y,
                    10000, 10000, -1000, -10000);
            proText = new Text(mContext.getResources().getString(R.string.memoryfill_switch_scale),myPoint1);
            // Top-left corner uses integer halves: centre (200, 100), width 161 and height 40 give
            // (120, 80).
            postion = new MyPoint(center.x - width / 2, center.y - height / 2,
                    10000, 10000, -10000, -10000);
        }
    }

    public MyPoint getPostion() {
        return postion;
    }

    public void setPostion(MyPoint postion) {
        this.postion = postion;
    }

    public MyPoint getCenter() {
        return center;
    }

    public void setCenter(MyPoint mCenter) {
        this.center = mCenter;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public RoundedRect getRect() {
        return rect;
    }

    public void setRect(RoundedRect rect) {
        this.rect = rect;
    }

    public Text getSizeText() {
        return sizeText;
    }

    public void setSizeText(Text sizeText) {
        this.sizeText = sizeText;
    }

    public Text getProText() {
        return proText;
    }

    public void setProText(Text proText) {
        this.proText = proText;
    }
}
