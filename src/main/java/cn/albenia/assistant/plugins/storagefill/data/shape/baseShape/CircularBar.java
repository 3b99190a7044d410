/*
 * Builds a progress ring from 360 radial tick lines, one per degree, each running from radius r
 * inward by barWdith. Update repositions the ticks in place and colours them white up to the
 * current angle, given in radians, and grey beyond it. setAngle and setCircular refresh at once;
 * setBarWdith does not, so a new width shows only at the next refresh.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

import android.graphics.Color;

/**
 * 圆形进度条
 *
 */
public class CircularBar {
    /**
     * 圆形
     */
    private Circular circular;
    /**
     * 构造 圆形的刻度尺
     */
    private Line[] lines = new Line[360];

    private double angle = 0;

    /**
     * 进度条粗细
     */
    private int barWdith = 30;

    /**
     * Degrees per radian (180/π); i / Proportion turns tick index i in degrees into radians.
     */
    private final double Proportion = 57.2957795;

    public CircularBar(final Circular circular) {
        this.circular = circular;
        Update();
    }

    private void Update() {
        // With a null circular nothing is touched, so on first construction the array stays full
        // of nulls.
        if (circular != null) {
            int r = circular.getR();
            MyPoint center = circular.getCenter();
            // Lines are created only once and then mutated, so an array taken from getLines keeps
            // tracking later refreshes.
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] == null) {
                    MyPoint mp1 = new MyPoint(0f, 0f,
                            10000, 10000, -10000, -10000);
                    MyPoint mp2 = new MyPoint(0f, 0f,
                            10000, 10000, -10000, -10000);
                    int color = Color.argb(255, 200, 200, 200);
                    lines[i] = new Line(mp1, mp2, color);
                }
                // Angle 0 points up and grows clockwise in screen coordinates: tick 90 has sin 1
                // and cos 0, so its outer end is at (cx + r, cy).
                MyPoint mp1 = lines[i].getStart();
                MyPoint mp2 = lines[i].getEnd();
                // 起始点
                mp1.x = (float) (center.x + Math.sin(i / Proportion) * r);
                mp1.y = (float) (center.y - Math.cos(i / Proportion) * r);
                // 结束点
                mp2.x = (float) (center.x + Math.sin(i / Proportion) * (r - barWdith));
                mp2.y = (float) (center.y - Math.cos(i / Proportion) * (r - barWdith));

                // 颜色
                int angleNow = (int) (angle * Proportion);
                // The angle is truncated to whole degrees, and ticks with index below it turn
                // white. π/2 gives 90, lighting ticks 0 to 89; 0 lights none; 2π or more lights
                // all.
                if (i + 1 <= angleNow) {
                    lines[i].setColor(Color.WHITE);
                } else {
                    lines[i].setColor(Color.argb(255, 200, 200, 200));
                }
            }
        }
    }

    public Line[] getLines() {
        return lines;
    }

    public double getAngle() {
        return angle;
    }

    /**
     * 设置进度  立即刷新
     *
     * @param mAngle
     */
    public void setAngle(double mAngle) {
        this.angle = mAngle;
        Update();
    }

    public Circular getCircular() {
        return circular;
    }

    /**
     * 重新设置 circular  立即刷新
     *
     * @param circular
     */
    public void setCircular(Circular circular) {
        this.circular = circular;
        Update();
    }

    public int getBarWdith() {
        return barWdith;
    }

    public void setBarWdith(int barWdith) {
        this.barWdith = barWdith;
    }
}
