/*
 * Models a circular gauge for choosing how much storage to fill. It has a ring with a draggable
 * knob whose angle, measured clockwise from the top, sets a percentage of allfill, plus a
 * wave-filled inner circle, a numeric readout and a mode switch. init derives every shape from
 * width, height and the percentage, and setDefalutDate reruns it when the maximum changes. OnTouch
 * picks a target on press, then either drags the knob or toggles the switch, keeping persent,
 * fill, the waves, the knob and MeterValue in step. Loop starts a timer that advances the waves
 * every 22 ms and asks the listener to redraw.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Circular;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Clock;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Wave;

import java.util.Timer;
import java.util.TimerTask;

public class Meter2 extends DateEdit{
    private static int SAFE_BORDER_COLOR=Color.rgb(255,255,255);
    private static int WARN_BORDER_COLOR=Color.rgb(255,207,134);
    private static int DANGEROUS_BORDER_COLOR=Color.rgb(255,127,126);

    /**
     * Wave colors, picked in init by comparing the remaining capacity allfill - fill with
     * mThreshold.
     */
    private static int SAFE_WAVE_COLOR=Color.rgb(67,173,251);
    private static int WARN_WAVE_COLOR=Color.rgb(255,163,23);
    private static int DANGEROUS_WAVE_COLOR=Color.rgb(240,9,2);

    /**
     * Percentage used for the first layout built by the constructor.
     */
    public final int defaultPercent=40;

    private Circular barBorder;
    private Circular eraser;
    private Clock clock;
    private OnMeterChang listener;
    /**
     * Target chosen on ACTION_DOWN: 0 means none, 1 the knob and 2 the switch; it is reset to 0 on
     * ACTION_UP.
     */
    private int touchModel = 0;
    private MySwitch theSwitch;
    private MeterValue meterValue;
    /**
     * Direction of the last drag step, true when the angle grew; used to keep the knob from
     * wrapping across the top.
     */
    private boolean adding=false;
    /**
     * Knob angle in radians, 0 at the top and growing clockwise up to 2π.
     */
    private double barAngle=0;

    private Circular WaveBack;
    private Wave wave1;
    private Wave wave2;
    private Circular WaveBorder;
    private boolean isWarnValue=false;

    private Context mContext;
    private float mThreshold;


    /**
     * 创建一个Meter2对象
     * @param width  仪表宽度
     * @param height   仪表高度
     * @param allfill  默认显示的最大数
     * @param context  上下文
     * @param threshold  根据 (allfill-fill)来判断仪表应展示的颜色
     */
    public Meter2(int width, int height,int allfill,Context context,float threshold) {
        this.width = width;
        this.allfill=allfill;
        this.height = height;
        mContext=context;
        mThreshold=threshold;
        // Fields are assigned before init because init reads width, height, allfill, mContext and
        // mThreshold.
        init(defaultPercent);
    }

    private void init(int percent) {

        this.persent=percent;
        // Float division then truncation: allfill 1000 at 40% gives fill 400.
        this.fill=(int)(allfill*persent/100.f);

        // Ring geometry: width 600 and height 1000 give center (300, 400) and ring radius 200.
        float cx=width/2.0f;
        float cy=height*0.4f;
        float cr=width/3.0f;

        MyPoint barcenter=new MyPoint(cx,cy,10000,10000,-10000,-10000);
        barBorder=new Circular(barcenter,(int)cr);

        MyPoint switchCenter=new MyPoint(width/2.0f,height*(6/7f),10000,10000,-10000,-10000);
        float sHeight=height/8.0f;
        float sWidth=width/2.0f;
        theSwitch=new MySwitch(switchCenter,(int) sWidth,(int) sHeight,mContext);

        // Knob radius is a twentieth of the width, and the wave circle sits inside the ring with a
        // further 30 px margin, so the example gives knob radius 30 and inner radius 140.
        float clockr=width/20.0f;
        float br=cr-clockr-30;

        int color=Color.rgb(67,173,251);

        Circular circular=new Circular(barcenter,(int) br);

        // Inner layers step outward from the wave circle: 140 for the waves, 148 for the tinted
        // border and 156 for the white backdrop in the example.
        WaveBack=new Circular(barcenter,(int) br+16,true);
        WaveBack.setColor(Color.WHITE);

        WaveBorder=new Circular(barcenter,(int) br+8,16);
        WaveBorder.setColor(color);
        WaveBorder.setAlpha(75);

        // Percentage to radians: 40% gives 0.8π.
        double angle=2*Math.PI*persent/100.0;
        wave1=new Wave(circular,persent, Color.BLUE);
        wave2=new Wave(circular,persent,Color.WHITE);
        // The second wave moves at a third of the first one's step and starts π/4 out of phase.
        wave2.setStep(wave2.getStep()/3.0);
        wave2.setStart_value(Math.PI/4);
        // With allfill 1000, fill 400 and threshold 500, the remaining 600 exceeds 500, so safe
        // blue is used; 300 would give warning and 200 danger. Color is chosen only here, so
        // dragging does not recolor the waves until init runs again.
        if((allfill-fill)>mThreshold){
            wave1.setColor(SAFE_WAVE_COLOR);
            wave2.setColor(SAFE_WAVE_COLOR);
        }
        else if((allfill-fill)>(mThreshold/2.0f)) {
            wave1.setColor(WARN_WAVE_COLOR);
            wave2.setColor(WARN_WAVE_COLOR);
        }
        else {
            wave1.setColor(DANGEROUS_WAVE_COLOR);
            wave2.setColor(DANGEROUS_WAVE_COLOR);
        }
        wave1.setAlpha(75);
        wave2.setAlpha(75);

        barAngle=angle;
        // Knob center on the ring: x adds sin and y subtracts cos because screen y grows downward;
        // 0.8π in the example lands near (418, 562), to the lower right.
        double eraserX=cx+Math.sin(angle)*cr;
        double eraserY=cy-Math.cos(angle)*cr;
        eraser=new Circular(new MyPoint((int)eraserX,(int)eraserY,10000,10000),(int) clockr);
        eraser.setFill(true);
        eraser.setColor(Color.WHITE);
        // A filled white circle at alpha 0 placed at the knob; MoveAnglar later moves its center
        // object in place.
        eraser.setAlpha(0);

        clock=new Clock(new MyPoint((int)eraserX,(int)eraserY,10000,10000),(int) clockr,barAngle);
        meterValue=new MeterValue(allfill,fill,barcenter);
    }

    /**
     * 根据现有值更新仪表盘
     * 用于数值更改后调用
     * @param percent 默认使用的的百分比
     * @param allFill 默认显示的最大值
     */
    public void setDefalutDate(int percent,int allFill){
        // Rebuilds every shape from the new maximum, including a new MeterValue that starts in MB
        // display, then asks the listener to redraw.
        this.allfill =allFill;
        init(percent);
        if(listener!=null)
            listener.onMemoryChange();
    }

    @Override
    public void OnTouch(MyPoint point, int action,boolean onMoveable) {
        // A null point is ignored entirely, so touchModel keeps its value until the next non-null
        // event.
        if(point==null) {
            return;
        }
        switch (action){
            case MotionEvent.ACTION_DOWN:
                getTouchModel(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging applies only if the press started on the knob and the caller allows
                // movement.
                if(touchModel==1&&onMoveable)
                    MoveAnglar(point);
                break;
            case MotionEvent.ACTION_UP:
                // Release applies a last drag step, or toggles the switch if the press began on
                // it; the release point itself is not checked against the switch.
                if(touchModel==1&&onMoveable)
                    MoveAnglar(point);
                else if(touchModel==2)
                    touchSwitch(point);
                touchModel=0;
                break;
        }
    }

    /**
     * clock为滑动区域
     * switch为切换model(size  or proportion)区域
     * @param point
     */
    private void getTouchModel(MyPoint point){
        // The knob is tested before the switch, so a point inside both selects dragging.
        if(clock.isInClock(point)){
            touchModel=1;
        }else if(theSwitch.isTouched(point)){
            touchModel=2;
        }else {
            touchModel=0;
        }
    }

    private void MoveAnglar(MyPoint point) {
        // Point a is the top of the ring, so getAnglar measures from 12 o'clock; acos yields only
        // 0 to π, so points left of center are mirrored to 2π minus that angle to cover the full
        // turn.
        MyPoint a = new MyPoint(barBorder.getCenter().x, barBorder.getCenter().y - barBorder.getR(), 10000, 10000);
        float anglar = getAnglar(barBorder.getCenter(), a, point);

        if(point.x<barBorder.getCenter().x)
            anglar=(float) (2*Math.PI-anglar);
        // 防止越过顶点时角度在 0 与 2π 之间跳变
        if(adding){
            // While increasing from beyond 3π/2, a jump below π means the finger crossed the top,
            // so the knob pins at 2π (100%); the else branch pins at 0 for the reverse crossing
            // from below π/4.
            if(barAngle>Math.PI/2*3&&anglar<Math.PI){
                anglar=(float) (2*Math.PI);
            }
        }
        else {
            if(barAngle<Math.PI/4&&anglar>Math.PI){
                anglar=0;
            }
        }
        // Equal angles leave the direction unchanged.
        if(barAngle>anglar)
            adding=false;
        else if(barAngle<anglar)
            adding=true;

        // Truncating conversion: π gives 50, so fill becomes 1000*50/100 = 500 with integer math,
        // and a full turn of 2π gives 100.
        persent= (int) (anglar/(2*Math.PI)*100);
        fill=allfill*persent/100;

        wave1.setPersent(persent);
        wave2.setPersent(persent);

        barAngle=anglar;
        MyPoint eraserCenter=eraser.getCenter();
        // Moves the eraser by mutating its center object, then passes that same point to the
        // clock.
        eraserCenter.x= (float) (barBorder.getCenter().x+Math.sin(anglar)*barBorder.getR());
        eraserCenter.y=(float) (barBorder.getCenter().y-Math.cos(anglar)*barBorder.getR());

        clock.move(eraserCenter,barAngle);
        meterValue.setValue_num(fill);
    }

    /**
     * Angle at cen between the rays to a and b, from the dot product over the product of the
     * lengths; returns -1 when either length is zero.
     */
    private float getAnglar(MyPoint cen,MyPoint a,MyPoint b){
        float c = (float) Math.sqrt((cen.x - a.x) * (cen.x - a.x) + (cen.y - a.y) * (cen.y - a.y))*
                (float) Math.sqrt((cen.x - b.x) * (cen.x - b.x) + (cen.y - b.y) * (cen.y - b.y));
        if (c == 0)
            return -1;
        return (float) Math.acos(
                ((cen.x - a.x) * (cen.x - b.x) + (cen.y - a.y) * (cen.y - b.y))
                        / c );
    }

    private void touchSwitch(MyPoint point){
        if(theSwitch!=null) {
            theSwitch.ChangeModel();
            // size shows the MB value; any other model shows the percentage.
            if(theSwitch.getModel()==MeterModel.size){
                meterValue.setPercent(false);
            }else {
                meterValue.setPercent(true);
            }
            if(listener!=null){
                listener.onModelChange(theSwitch.getModel());
            }
        }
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

    Timer timer;
    /**
     * Created with the default constructor, so it handles messages on the looper of the thread
     * that constructs Meter2; timer ticks arrive on the Timer thread and are forwarded here.
     */
    final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick advances both waves by their own steps and asks the listener to redraw;
            // with no listener the waves still advance, but nothing triggers a redraw.
            wave1.NextAngle();
            wave2.NextAngle();
            if(listener!=null){
                listener.onMemoryChange();
            }
        }
    };

    TimerTask tadk;

    /**
     * 开始循环
     */
    public void Loop(){
        if(timer!=null){ //已在循环：先停掉旧的计时器
            timer.cancel();
        }
        timer=new Timer();
        // 停过的任务不能再排，每次开始都用新的
        tadk=new TimerTask() {
            @Override
            public void run() {
                Message msg=new Message();
                handler.sendMessage(msg);
            }
        };
        // First tick after 22 ms, then one every 22 ms, about 45 per second.
        timer.schedule(tadk,22,22);
    }

    /**
     * 停止循环
     */
    public void stopLoop(){
        // Requires a running Loop: timer is null before the first Loop and after an earlier
        // stopLoop, and cancel on it would then throw.
        timer.cancel();
        timer=null;
        tadk.cancel();
    }
}
