/*
 * Models a circular memory-fill dial. A bar swept clockwise from the top has an angle that maps to
 * a percent of allfill, a handle (clock) on the rim can be dragged, and two round buttons choose
 * size or proportion display. The constructor and setDefalutDate lay out every shape from width
 * and height through init. OnTouch records on ACTION_DOWN which element was hit, and later move
 * and up events act only on that element, so a down event must come first. Each change updates the
 * shared persent and fill, moves the handle and value text, and notifies the OnMeterChang
 * listener.
 */
package cn.albenia.assistant.plugins.memoryfill.m;

import android.graphics.Color;
import android.view.MotionEvent;

import cn.albenia.assistant.plugins.memoryfill.m.shape.Circular;
import cn.albenia.assistant.plugins.memoryfill.m.shape.CircularBar;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Clock;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Text;

public class Meter extends DateEdit {

    private CircularBar bar;

    private Circular eraser;

    private Clock clock;

    private Circular barBorder;

    private Circular sizeCircular;

    private Circular proportionCircular;
    final public int defaultPercent = 40;

    /**
     * Which element the current gesture started on: 0 none, 1 the handle, 2 the size button, 3 the
     * proportion button. It is set on down and reset to 0 on up.
     */
    private int touchModel = 0;

    private OnMeterChang listener;

    private Text text_size;

    private Text text_proportion;

    private MeterValue meterValue;

    /**
     * Direction of the last drag step, true when the angle grew; MoveAnglar uses it to tell a wrap
     * past the top from an ordinary move.
     */
    private boolean adding = false;

    /**
     * width, height and allfill are inherited fields and must be set before init, which derives
     * every position and radius from them.
     */
    public Meter(int width, int height, int allfill) {
        this.width = width;
        this.allfill = allfill;
        this.height = height;
        init(defaultPercent);
    }

    /**
     * Rebuilds every shape for the given percent. For example, width 900 and height 1600 give a
     * dial center of (450, 640) and a rim radius of 300. The buttons have radius 90 at (225, 1333)
     * and (675, 1333), the handle radius is 45, and the bar radius is 300 - 45 - 20 = 235.
     */
    private void init(int percent) {
        this.persent = percent;
        // With allfill 1000 and percent 40, fill is 400; the float division keeps the fraction
        // until the cast truncates it.
        this.fill = (int) (allfill * persent / 100f);
        float x = width / 2f;
        float y = height * 0.4f;

        float barborder_r = width / 3f;
        MyPoint barcenter = new MyPoint(x, y, 10000f,
                10000f, -10000f, -10000f);
        this.barBorder = new Circular(barcenter, (int) barborder_r);

        float size_x = width / 4f;
        float size_y = height * (5 / 6f);
        MyPoint sizecenter = new MyPoint(size_x, size_y, 10000f,
                10000f, -10000f, -10000f);
        float size_r = width / 10f;
        this.sizeCircular = new Circular(sizecenter, (int) size_r);

        float proportion_x = width * (3 / 4f);
        float proportion_y = height * (5 / 6f);
        MyPoint procenter = new MyPoint(proportion_x, proportion_y,
                10000f, 10000f, -10000f,
                -10000f);
        this.proportionCircular = new Circular(procenter, (int) size_r);
        this.proportionCircular.setColor(Color.GRAY);

        float eraser_r = width / 20f;
        float bar_r = barborder_r-eraser_r-20;

        Circular barc = new Circular(barcenter, (int) bar_r);

        bar = new CircularBar(barc);

        // Angle in radians measured clockwise from the top: 40 percent gives 0.8π, or 144 degrees.
        double my_angle = Math.PI * 2 * persent / 100f;
        bar.setAngle(my_angle);

        // Using sin for x and minus cos for y puts angle 0 at the top and turns clockwise, because
        // screen y grows downward; at 144 degrees the handle sits below and to the right of
        // center.
        double eraser_x = x + Math.sin(my_angle) * barborder_r;
        double eraser_y = y - Math.cos(my_angle) * barborder_r;

        this.eraser = new Circular(new MyPoint((int) eraser_x, (int) eraser_y,
                10000f, 10000f), (int) eraser_r);
        this.eraser.setFill(true);
        int color = Color.argb(255, 95, 158, 160);
        this.eraser.setColor(color);

        this.clock = new Clock(new MyPoint((int) eraser_x,
                (int) eraser_y, 10000f, 10000f), (int) eraser_r, my_angle);

        this.text_size = new Text("大小", this.sizeCircular.getCenter());
        this.text_proportion = new Text("比例", this.proportionCircular
                .getCenter());

        this.meterValue = new MeterValue(this.allfill, this.fill, barcenter);
    }

    /**
     * Replaces allfill and rebuilds all shapes, so any shape passed to a setter earlier is
     * discarded and the angle returns to the given percent.
     */
    public void setDefalutDate(int percent, int allFill) {
        this.allfill = allFill;
        init(percent);
        if (listener != null) {
            listener.onMemoryChange();
        }
    }

    @Override
    public void OnTouch(MyPoint point, int action,boolean onMoveable) {
        if (point == null) {
            return;
        }
        switch (action) {
            // Hit-testing happens only here; move and up events act on the element found on down.
            case MotionEvent.ACTION_DOWN:
                getTouchModel(point);
                break;
            // Size and proportion take effect on release, and only if the finger is still inside
            // the same button.
            case MotionEvent.ACTION_UP:
                if (touchModel == 1) {
                    MoveAnglar(point);
                } else if (touchModel == 2) {
                    touchSize(point);
                } else if (touchModel == 3) {
                    touchPropor(point);
                }
                touchModel = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchModel == 1) {
                    MoveAnglar(point);
                }

                break;
        }
    }

    /**
     * Checked in this order, so where the handle overlaps a button, the handle wins.
     */
    private void getTouchModel(MyPoint point) {
        if (this.clock.isInClock(point)) {
            touchModel = 1;
        } else if (this.sizeCircular.IsInCircular(point)) {
            touchModel = 2;
        } else if (this.proportionCircular.IsInCircular(point)) {
            touchModel = 3;
        } else {
            touchModel = 0;
        }
    }

    /**
     * 尝试移动角度
     */
    private void MoveAnglar(MyPoint point) {
        /**
         * 将手指触摸点换算成角度，如果角度比当前的角度大，向前移动，少则后退。
         */
        MyPoint temp = new MyPoint(this.barBorder.getCenter().x,
                this.barBorder.getCenter().y - this.barBorder.getR(),
                10000f, 10000f);
        // temp lies straight above the center, so getAnglar returns the unsigned angle from the
        // top, between 0 and π.
        float angle = getAnglar(this.barBorder.getCenter(), temp, point);

        // acos cannot tell left from right, so points left of center are mirrored: a touch
        // straight to the left gives π/2, which becomes 3π/2.
        if (point.x < this.barBorder.getCenter().x) {
            angle = (float) (Math.PI * 2 - angle);
        }

        // If the bar is past 3π/2 while increasing and the finger jumps below π, the finger has
        // crossed the top, so the bar pins at 2π (100 percent) instead of wrapping to near 0. The
        // decreasing branch pins at 0 in the same way.
        if (adding) {
            if (this.bar.getAngle() > 3 * Math.PI / 2 && angle < Math.PI) {
                angle = (float) (Math.PI * 2);
            }
        } else {
            if (this.bar.getAngle() < Math.PI / 4 && angle > Math.PI) {
                angle = 0;
            }
        }
        // An equal angle leaves the direction unchanged.
        if (this.bar.getAngle() > angle) {
            adding = false;
        } else if(this.bar.getAngle() < angle){
            adding = true;
        }
        // Truncates: 2π gives 100 and 2.3 rad gives 36; fill then uses integer math, so allfill
        // 1000 gives 360.
        persent = (int) (angle / (Math.PI * 2) * 100);
        fill = allfill * persent / 100;
        bar.setAngle(angle);
        MyPoint pt = this.eraser.getCenter();
        // Same top-zero clockwise mapping as init, written into the point returned by
        // eraser.getCenter() and handed to the clock.
        pt.x = (float) (this.barBorder.getCenter().x + Math.sin(angle)
                * this.barBorder.getR());
        pt.y = (float) (this.barBorder.getCenter().y - Math.cos(angle)
                * this.barBorder.getR());
        this.clock.move(pt,angle);
        this.meterValue.setValue_num(fill);
        if (listener != null) {
            listener.onMemoryChange();
        }
    }

    /**
     * Lights the size button, greys the proportion button, turns percent display off and reports
     * MeterModel.size.
     */
    private void touchSize(MyPoint point) {
        if (this.sizeCircular.IsInCircular(point)) {
            this.proportionCircular.setColor(Color.GRAY);
            this.sizeCircular.setColor(Color.WHITE);
            this.meterValue.setPercent(false);
            if (listener != null) {
                listener.onModelChange(MeterModel.size);
            }
        }
    }

    /**
     * Mirror of touchSize: lights proportion, turns percent display on and reports
     * MeterModel.proportion.
     */
    private void touchPropor(MyPoint point) {
        if (this.proportionCircular.IsInCircular(point)) {
            this.proportionCircular.setColor(Color.WHITE);
            this.sizeCircular.setColor(Color.GRAY);
            this.meterValue.setPercent(true);
            if (listener != null) {
                listener.onModelChange(MeterModel.proportion);
            }
        }
    }

    /**
     * Angle at O between the rays to O_T and O_Next, from the dot product divided by both lengths
     * and passed through acos, so the result lies between 0 and π; returns -1 when either ray has
     * zero length.
     */
    private float getAnglar(MyPoint O, MyPoint O_T, MyPoint O_Next) {
        float dx1 = O_T.x - O.x;
        float dy1 = O_T.y - O.y;
        float dx2 = O_Next.x - O.x;
        float dy2 = O_Next.y - O.y;
        float moleculars = dx1 * dx2 + dy1 * dy2;
        float angle = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1)
                * (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
        if (angle == 0) {
            return -1;
        }
        float cos = moleculars / angle;
        return (float) Math.acos(cos);
    }

    public Circular getBarBorder() {
        return barBorder;
    }

    public void setBarBorder(Circular barBorder) {
        this.barBorder = barBorder;
    }

    public Circular getSizeCircular() {
        return sizeCircular;
    }

    public void setSizeCircular(Circular sizeCircular) {
        this.sizeCircular = sizeCircular;
    }

    public Circular getProportionCircular() {
        return proportionCircular;
    }

    public void setProportionCircular(Circular proportionCircular) {
        this.proportionCircular = proportionCircular;
    }

    public Circular getEraser() {
        return eraser;
    }

    public void setEraser(Circular eraser) {
        this.eraser = eraser;
    }

    public CircularBar getBar() {
        return bar;
    }

    public void setBar(CircularBar bar) {
        this.bar = bar;
    }

    public Clock getClock() {
        return clock;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public OnMeterChang getListener() {
        return listener;
    }

    public void setListener(OnMeterChang listener) {
        this.listener = listener;
    }

    public Text getText_size() {
        return text_size;
    }

    public void setText_size(Text text_size) {
        this.text_size = text_size;
    }

    public Text getText_proportion() {
        return text_proportion;
    }

    public void setText_proportion(Text text_proportion) {
        this.text_proportion = text_proportion;
    }

    public MeterValue getMeterValue() {
        return meterValue;
    }

    public void setMeterValue(MeterValue meterValue) {
        this.meterValue = meterValue;
    }
}
