/*
 * Models a two-position meter switch that flips between size and proportion mode, with a
 * full-width track behind a half-width thumb. The constructor centres the thumb on the left
 * quarter with the size label. ChangeModel toggles the mode, then MoveThumb slides the thumb to
 * the left or right quarter and swaps its label from string resources, so the Context must stay
 * usable for each toggle. isTouched hit-tests against the track's top-left corner.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape;

import android.content.Context;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;

/**
 * 计量切换
 *
 */
public class MySwitch {
    /**
     * 坐标
     */
    private MyPoint center;
    /**
     * 宽度
     */
    private int width;
    /**
     * 高度
     */
    private int height;
    /**
     * 轮轴
     */
    private thumb th;
    /**
     * 轨道
     */
    private track tr;
    /**
     * 计量模式
     */
    private MeterModel model = MeterModel.size;
    private Context mContext;

    public MySwitch(MyPoint mCenter, int mWidth, int mHeight, Context context) {
        this.center = mCenter;
        this.width = mWidth;
        this.height = mHeight;
        this.mContext = context;
        // The thumb centre sits a quarter width left of the switch centre: centre x 200 and width
        // 160 give thumb x 160 and thumb width 80, covering the left half.
        MyPoint myPoint = new MyPoint(center.x - width / 4,
                center.y, 10000, 10000, -10000, -10000);
        th = new thumb(myPoint, width / 2, height, mContext.getResources().getString(R.string.memoryfill_switch_size));
        tr = new track(center, width, height, mContext);
    }

    /**
     * 检测是否处理事件
     *
     * @param point
     * @return
     */
    public boolean isTouched(MyPoint point) {
        // A null point or centre returns false. Otherwise the box is the track's top-left corner
        // plus this switch's width and height, with edges inclusive: track postion (120, 80),
        // width 160 and height 40 accept x from 120 to 280 and y from 80 to 120.
        if (point != null && center != null) {
            float left = tr.getPostion().x;
            float top = tr.getPostion().y;
            float right = left + width;
            float bottom = top + height;
            if (point.x >= left
                    && point.y >= top
                    && point.x <= right
                    && point.y <= bottom)
                return true;
        }
        return false;
    }

    /**
     * 模式切换
     */
    public void ChangeModel() {
        // Only size and proportion flip. Any other value, including null set through setModel, is
        // left as it is, and MoveThumb then changes nothing.
        if (model == MeterModel.size) {
            model = MeterModel.proportion;
        } else if (model == MeterModel.proportion) {
            model = MeterModel.size;
        }
        MoveThumb();
    }

    /**
     * 移动Thumb
     */
    private void MoveThumb() {
        if (model == MeterModel.size) {
            // The thumb's own centre point is shifted in place and handed back through setCenter
            // so the thumb's setter runs. With centre x 200 and width 160, size puts the thumb at
            // x 160 and proportion at x 240.
            th.getCenter().x = center.x - width / 4;
            th.setCenter(th.getCenter());
            th.setText(mContext.getResources().getString(R.string.memoryfill_switch_size));
        } else if (model == MeterModel.proportion) {
            th.getCenter().x = center.x + width / 4;
            th.setCenter(th.getCenter());
            th.setText(mContext.getResources().getString(R.string.memoryfill_switch_scale));
        }
    }


    public MeterModel getModel() {
        return model;
    }

    /**
     * Stores the mode only; the thumb's position and label change only through ChangeModel.
     */
    public void setModel(MeterModel model) {
        this.model = model;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Changes only this field, which isTouched reads; the thumb and track keep the geometry they
     * were built with.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public MyPoint getCenter() {
        return center;
    }

    public void setCenter(MyPoint mCenter) {
        this.center = mCenter;
    }

    public thumb getTh() {
        return th;
    }

    public void setTh(thumb th) {
        this.th = th;
    }

    public track getTr() {
        return tr;
    }

    public void setTr(track tr) {
        this.tr = tr;
    }
}
