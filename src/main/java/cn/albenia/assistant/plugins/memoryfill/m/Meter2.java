/*
 * Builds a second memory-fill dial from three colored rim arcs and two animated waves inside the
 * circle. init lays out the shapes from width, height, allfill and the threshold. Dragging the
 * handle sets persent and fill, recolors the waves by how much of allfill is left, and moves the
 * handle and value text. A switch below the dial toggles size or proportion display. Loop starts a
 * timer whose ticks reach the handler, which advances both waves and notifies the listener; drag
 * changes reach the listener only through those ticks.
 */
package cn.albenia.assistant.plugins.memoryfill.m;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import cn.albenia.assistant.plugins.memoryfill.m.shape.Circular;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Clock;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Wave;
import cn.albenia.assistant.plugins.memoryfill.m.shape.arc;

import java.util.Timer;
import java.util.TimerTask;

public class Meter2 extends DateEdit {

    private Circular WaveBack;

    private Circular WaveBorder;

    private Clock clock;

    private Circular barBorder;

    private Circular eraser;

    //仪表盘的三段圆弧：安全、警告、危险
    private arc safeBorder;
    private arc warnBorder;
    private arc dangerousBorder;

    //仪表盘圆弧与水波的颜色，分别对应安全、警告、危险
    private static int SAFE_BORDER_COLOR = Color.rgb(255, 255, 255);
    private static int WARN_BORDER_COLOR = Color.rgb(255, 207, 134);
    private static int DANGEROUS_BORDER_COLOR = Color.rgb(255, 127, 126);
    private static int SAFE_WAVE_COLOR = Color.rgb(67,173,251);
    private static int WARN_WAVE_COLOR = Color.rgb(255, 163, 23);
    private static int DANGEROUS_WAVE_COLOR = Color.rgb(240, 9, 2);
    final public int defaultPercent = 40;

    /**
     * 0 for no element, 1 for the handle, 2 for the switch; set on down and cleared on up.
     */
    private int touchModel = 0;
    /**
     * Free amount in the same units as allfill. While the remaining space stays above it the waves
     * use the safe color; above half of it they turn to the warn color, and otherwise to the
     * dangerous color.
     */
    private float mThreshold;

    private OnMeterChang listener;

    private Wave wave1;

    private Wave wave2;

    private MeterValue meterValue;

    private boolean adding = false;
    /**
     * Current handle angle in radians clockwise from the top, from 0 to 2π; MoveAnglar compares
     * each new angle against it and stores the result.
     */
    private double barAngle = 0.0d;
    private Context mContext;

    private MySwitch theSwitch;
    private boolean isWarnValue = false;
    /**
     * The context and threshold must be stored before init, which builds the switch and the arcs
     * from them.
     */
    public Meter2(int width,int height, int allfill,Context context,float threshold){
        this.width = width;
        this.allfill = allfill;
        this.height = height;
        this.mContext = context;
        this.mThreshold = threshold;
        init(defaultPercent);
    }
    private void init(int percent){
        this.persent = percent;
        this.fill = (int) (allfill * persent / 100f);
        float x = width / 2f;//仪表盘圆心坐标
        float y = height * 0.4f;

        float barBorder_r = width / 3f;
        MyPoint barCenter = new MyPoint(x, y, 10000f,
                10000f, -10000f, -10000f);
        this.barBorder = new Circular(barCenter, (int) barBorder_r);

        float safe_left_x = x - barBorder_r;
        float safe_left_y = y - barBorder_r;
        float safe_right_x = x + barBorder_r;
        float safe_right_y = y + barBorder_r;
        float safe_startAngle = -90f;//从-90度开始
        // The safe arc covers the share of the rim outside the threshold: with allfill 1000 and
        // threshold 200 it sweeps 288 degrees.
        float safe_sweepAngle = (allfill - mThreshold) * 1.0f/ allfill * 360;
        safeBorder = new arc(safe_left_x, safe_left_y, safe_right_x, safe_right_y,
                safe_startAngle, safe_sweepAngle, SAFE_BORDER_COLOR);

        // Each arc starts where the previous one ended. Warn and dangerous each take half the
        // threshold's share (36 degrees in the example), so the three sweeps add up to 360.
        float warn_startAngle = safe_startAngle + safe_sweepAngle;
        float warn_sweepAngle = mThreshold/(allfill * 2) * 360;
        Log.d("angle", safe_startAngle + " " + safe_sweepAngle + " " + warn_startAngle + " " + warn_sweepAngle);
        warnBorder  = new arc(safe_left_x, safe_left_y, safe_right_x, safe_right_y,
                warn_startAngle, warn_sweepAngle, WARN_BORDER_COLOR);

        float dangerous_startAngel = warn_startAngle + warn_sweepAngle;
        float dangerous_sweepAngel = mThreshold/(allfill * 2) * 360;
        dangerousBorder = new arc(safe_left_x, safe_left_y, safe_right_x, safe_right_y,
                dangerous_startAngel, dangerous_sweepAngel, DANGEROUS_BORDER_COLOR);

        //初始化切换按钮
        MyPoint switchCenter = new MyPoint(width / 2f, height * (6 / 7f), 10000f, 10000f,  -10000f, -10000f);
        // The switch is half the width and an eighth of the height, centered at six-sevenths of
        // the height: in a 900 by 1600 view that is 450 by 200 at (450, 1371).
        float switch_height = height / 8f;
        float switch_width = width / 2f;
        theSwitch = new MySwitch(switchCenter, (int) switch_width, (int) switch_height, mContext);

        float eraser_r = width/20f;//圆点半径
        // The wave circle leaves room for the handle and a 30-pixel gap; WaveBack and WaveBorder
        // are built 16 and 8 pixels larger than it.
        float bar_r = barBorder_r-eraser_r-30;
        int waveBackColor = Color.rgb(67, 173, 251);

        Circular circular = new Circular(barCenter, (int) bar_r);
        WaveBack = new Circular(barCenter, (int) bar_r+16,true);
        WaveBack.setColor(Color.WHITE);

        WaveBorder = new Circular(barCenter, (int) bar_r + 8,16);
        WaveBorder.setColor(waveBackColor);
        WaveBorder.setAlpha(75);

        double my_angle = Math.PI * 2 * persent / 100d;
        wave1 = new Wave(circular, persent, Color.BLUE);
        wave2 = new Wave(circular, persent, Color.WHITE);
        // wave2 moves at a third of the step it was built with and starts π/4 ahead, so the two
        // waves drift against each other.
        wave2.setStep(wave2.getStep()/3f);
        wave2.setStart_value(Math.PI/4f);
        //根据阈值更改水波颜色
        if (allfill - fill > mThreshold){
            wave1.setColor(SAFE_WAVE_COLOR);
            wave2.setColor(SAFE_WAVE_COLOR);
        }else if (allfill - fill > mThreshold/2){
            wave1.setColor(WARN_WAVE_COLOR);
            wave2.setColor(WARN_WAVE_COLOR);
        }else{
            wave1.setColor((DANGEROUS_WAVE_COLOR));
            wave2.setColor(DANGEROUS_WAVE_COLOR);
        }
        wave1.setAlpha(75);
        wave2.setAlpha(75);

        // barAngle must match the starting percent so that the first drag compares against the
        // drawn position.
        barAngle = my_angle;

        double eraser_x = x + Math.sin(my_angle) * barBorder_r;
        double eraser_y = y - Math.cos(my_angle) * barBorder_r;

        //仪表盘中的圆圈绘制
        this.eraser = new Circular(new MyPoint((int) eraser_x, (int) eraser_y,
                10000f, 10000f), (int) eraser_r);
        this.eraser.setFill(true);
        this.eraser.setColor(Color.WHITE);
        // The eraser is invisible; its center serves only as the handle position passed to the
        // clock.
        this.eraser.setAlpha(0);

        this.clock = new Clock(new MyPoint((int) eraser_x,
                (int) eraser_y, 10000f, 10000f), (int) eraser_r, my_angle);
        this.meterValue = new MeterValue(this.allfill, this.fill, barCenter);


    }

    /**
     * A Handler made this way binds to the looper of the thread that creates the Meter2, so Timer
     * ticks from a background thread are handed over and wave and listener work runs on that
     * thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 定时推进水波并通知刷新
            Meter2.this.wave1.NextAngle();
            Meter2.this.wave2.NextAngle();
            if (listener != null) {
                listener.onMemoryChange();
            }
        }
    };

    Timer timer;

    TimerTask tadk;

    /**
     * Replaces allfill and rebuilds every shape, discarding objects given to setters and resetting
     * the angle, arcs and wave colors to the new values.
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
            case MotionEvent.ACTION_DOWN:
                getTouchModel(point);
                break;
            case MotionEvent.ACTION_UP:
                // Dragging happens only while onMoveable is true; otherwise a gesture that starts
                // on the handle does nothing.
                if (touchModel == 1 && (onMoveable == true)) {
                    MoveAnglar(point);
                }
                else if (touchModel == 2) {
                    // The switch toggles on release after a down on it; the release position is
                    // not checked.
                    touchSwitch(point);
                }
                touchModel = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchModel == 1 && (onMoveable == true)) {
                    MoveAnglar(point);
                }

                break;
        }
    }

    /**
     * The handle is tested before the switch, so it wins where the two overlap.
     */
    private void getTouchModel(MyPoint point) {
        if (this.clock.isInClock(point)) {
            touchModel = 1;
        } else if (theSwitch.isTouched(point)){
            touchModel = 2;
        } else {
            touchModel = 0;
        }
    }

    /**
     * 尝试移动进度,同时对waveView的颜色和圆圈数字进行更改
     */
    private void MoveAnglar(MyPoint point) {
        /**
         * 将手指触摸点换算成角度，如果角度比当前的角度大，向前移动，少则后退。
         */
        MyPoint temp = new MyPoint(this.barBorder.getCenter().x,
                this.barBorder.getCenter().y - this.barBorder.getR(),
                10000f, 10000f);
        // temp lies straight above the center, so this is the unsigned angle from the top, from 0
        // to π.
        float angle = getAnglar(this.barBorder.getCenter(), temp, point);
        // Points left of center are mirrored so the angle covers the whole turn: straight left
        // becomes 3π/2.
        if (point.x < this.barBorder.getCenter().x) {
            angle = (float) (Math.PI * 2 - angle);
        }

        //增加时越过顶部则停在满格
        if (adding) {//手机屏幕y轴指向屏幕底侧
            // Thresholds as in the first dial: moving up from past 3π/2 to below π pins at full,
            // moving down from under π/4 to above π pins at zero.
            if (this.barAngle > 3*Math.PI/2 && angle < Math.PI) {
                angle = (float) (Math.PI * 2);
            }
        } else {
            //减少时越过顶部则停在零
            if (this.barAngle < Math.PI/4f && angle > Math.PI) {
                angle = 0;
            }
        }
        // An equal angle keeps the previous direction.
        if (this.barAngle > angle) {
            adding = false;
        } else if (this.barAngle < angle){
            adding = true;
        }
        // Truncates to a whole percent: 2π gives 100; fill then uses integer math, so allfill 1000
        // and 36 percent give 360.
        persent = (int) (angle / (Math.PI * 2) * 100);
        fill = allfill * persent / 100;
        //根据阈值更改水波颜色
        if (allfill - fill > mThreshold){
            wave1.setColor(SAFE_WAVE_COLOR);
            wave2.setColor(SAFE_WAVE_COLOR);
        }else if (allfill - fill > mThreshold/2){
            wave1.setColor(WARN_WAVE_COLOR);
            wave2.setColor(WARN_WAVE_COLOR);
        }else{
            wave1.setColor((DANGEROUS_WAVE_COLOR));
            wave2.setColor(DANGEROUS_WAVE_COLOR);
        }

        // Both waves receive the new percent, so they redraw at the matching fill height on the
        // next tick.
        wave1.setPersent(persent);
        wave2.setPersent(persent);

        // Stored only after the clamps, so the next step compares against the angle actually
        // shown.
        this.barAngle = angle;
        MyPoint pt = this.eraser.getCenter();
        pt.x = (float) (this.barBorder.getCenter().x + Math.sin(this.barAngle)
                * this.barBorder.getR());
        pt.y = (float) (this.barBorder.getCenter().y - Math.cos(this.barAngle)
                * this.barBorder.getR());
        this.clock.move(pt,this.barAngle);
        // No listener call here; the change becomes visible on the next handler tick while Loop
        // runs.
        this.meterValue.setValue_num(fill);
    }

    /**
     * Toggles the switch's model, shows percent unless the model is now size, and reports the new
     * model to the listener.
     */
    private void touchSwitch(MyPoint point) {
        if (theSwitch != null){
            theSwitch.ChangeModel();
            if (theSwitch.getModel() == MeterModel.size){
                this.meterValue.setPercent(false);
            }
            else{
                this.meterValue.setPercent(true);
            }

            if (listener != null){
                listener.onModelChange(theSwitch.getModel());
            }
        }

    }

    /**
     * Angle at O between the rays to O_T and O_Next, from the dot product over both lengths
     * through acos, giving 0 to π; returns -1 when a ray has zero length.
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

    public Circular getEraser() {
        return eraser;
    }

    public void setEraser(Circular eraser) {
        this.eraser = eraser;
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
    public MySwitch getTheSwitch() {
        return theSwitch;
    }

    public void setTheSwitch(MySwitch theSwitch) {
        this.theSwitch = theSwitch;
    }


    public MeterValue getMeterValue() {
        return meterValue;
    }

    public void setMeterValue(MeterValue meterValue) {
        this.meterValue = meterValue;
    }

    public Circular getWaveBack() {
        return WaveBack;
    }

    public void setWaveBack(Circular waveBack) {
        WaveBack = waveBack;
    }

    public Wave getWave1() {
        return wave1;
    }

    public void setWave1(Wave wave1) {
        this.wave1 = wave1;
    }

    public Wave getWave2() {
        return wave2;
    }

    public void setWave2(Wave wave2) {
        this.wave2 = wave2;
    }

    public Circular getWaveBorder() {
        return WaveBorder;
    }

    public void setWaveBorder(Circular waveBorder) {
        WaveBorder = waveBorder;
    }

    public arc getSafeBorder() {
        return safeBorder;
    }

    public void setSafeBorder(arc safeBorder) {
        this.safeBorder = safeBorder;
    }

    public arc getWarnBorder() {
        return warnBorder;
    }

    public void setWarnBorder(arc warnBorder) {
        this.warnBorder = warnBorder;
    }

    public arc getDangerousBorder() {
        return dangerousBorder;
    }

    public void setDangerousBorder(arc dangerousBorder) {
        this.dangerousBorder = dangerousBorder;
    }

    public void Loop() {
        if (timer != null) { //已在循环：先停掉旧的计时器
            timer.cancel();
        }
        timer = new Timer();
        // 停过的任务不能再排，每次开始都用新的
        tadk = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        // The first tick comes after 22 ms and then every 22 ms, about 45 per second; each tick
        // sends an empty message to the handler.
        timer.schedule(tadk, 22, 22);
    }

    /**
     * Use only after Loop: cancels the timer and its task and clears timer, so the next Loop
     * builds new ones.
     */
    public void stopLoop() {
        timer.cancel();
        timer = null;
        tadk.cancel();
    }
}
