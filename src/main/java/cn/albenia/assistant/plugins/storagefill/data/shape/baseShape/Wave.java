/*
 * Builds the closed Android Path for one animated water fill drawn inside a circle: a sine-wave
 * surface at a height set by persent (0 to 100), closed underneath by an arc of the circle. Update
 * is the single rebuild step, and its order matters: getWHeight sets the wave height from the
 * chord width at the fill level, getFaceStartAndEnd and getSurfaceOfTheWater read that height to
 * sample the surface into facePath, and getArc reads facePath to find the arc angles. NextAngle
 * shifts the phase by step and rebuilds. The setters for persent, phase, cycle and circle also
 * rebuild, while the color, alpha and step setters do not.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 波浪形状，每个对象表示一个波浪
 */
public class Wave {
    /**
     * Taken from circular only in the constructor and setCircular; getArc measures angles against
     * it, while the other methods reread circular.getCenter().
     */
    private MyPoint center;      //波浪所在中心形状的中心坐标
    private Circular circular;  //记录波浪所在的界面圆
    /**
     * Fill level from 0 (empty, surface at the circle bottom) to 100 (full); 0, 50 and 100 are
     * matched exactly and take their own branches in several methods.
     */
    private float persent;      //波浪比例，该比例依赖circular计算
    private int color = Color.BLUE; //波浪颜色
    private int alpha = 255;   //波浪透明度

    /**
     * Sine phase in radians of the leftmost surface sample; NextAngle adds step to it so the wave
     * appears to move.
     */
    private double start_value = 0.0;   //波浪开始运动时的初始值，改变该值达到波浪运动的目的
    /**
     * Radians of sine phase spread across the whole surface width, whatever its pixel length.
     */
    private double cycle = 4.1887903296220665;//波浪周期
    /**
     * Phase added per NextAngle call, so 60 calls advance the phase by one full 2π period.
     */
    private double step = Math.PI / 30.0; //波浪速度

    /**
     * Rebuilt on every Update, ordered left to right in 2 px steps, holding only samples that pass
     * circular.IsInCircular.
     */
    private List<MyPoint> facePath;     //波浪正弦曲线上的点，vector，通过波浪半径和参考坐标生成
    private List<MyPoint> cirPath;      //圆内的点，vector，通过特殊点和中心坐标生成

    /**
     * Peak-to-peak wave height in px, one sixth of the chord width at the fill level, so it
     * shrinks toward 0 near empty and full.
     */
    private int wHeight;              //波浪高度，每次生成

    /**
     * Replaced by a new Path on each Update; getPath hands out whichever is current.
     */
    private Path path;

    /**
     * Reused between updates but set to null when there is no arc (persent 0 or no surface
     * points), which makes Update start the path at the first surface point instead.
     */
    private arc arc;

    public Wave(Circular circular, float persent, int color) {
        this.circular = circular;
        if(this.circular != null) {
            center = this.circular.getCenter();
        }
        this.persent = persent;
        this.color = color;

        // Builds the path at once so getPath returns a shape before any NextAngle call.
        Update();
    }

    public void NextAngle() {
        this.start_value += step;
        Update();
    }

    @SuppressLint("NewApi")
    public void Update() {
        // Order is required: wHeight feeds the surface range and the sine amplitude, and the
        // surface points feed the arc angles.
        getWHeight();
        getSurfaceOfTheWater();
        getArc();

        path = new Path();

        if(arc != null) {
            RectF rectF = new RectF(arc.left, arc.top, arc.right, arc.bottom);
            // forceMoveTo true starts a new contour at the arc's start; arc.endAngle is passed as
            // the sweep, so the arc runs clockwise from the right surface end under the circle to
            // the left end, where the surface lines pick up.
            path.arcTo(rectF, arc.startAngle, arc.endAngle, true);

        } else if(facePath.size() != 0) {
            // Without an arc the contour starts at the leftmost surface point; with neither arc
            // nor points the path stays empty.
            path.moveTo(facePath.get(0).x, facePath.get(0).y);
        }

        for (MyPoint point: facePath
             ) {
            path.lineTo(point.x, point.y);
        }
        // Joins the rightmost surface point back to the arc start, sealing the shape for filling.
        path.close();
    }

    private void getSurfaceOfTheWater() {
        float[] start_end = getFaceStartAndEnd();
        // One sample every 2 px: a span of 186 px gives 93 samples.
        int point_num = (int) ((start_end[1] - start_end[0]) / 2);
        // Phase step per sample so the samples together cover exactly cycle radians; with
        // point_num 0 the loop does not run.
        double c = cycle/point_num;
        float pp = PersentToPX(persent);
        facePath = null;
        facePath = new ArrayList<MyPoint>();

        for(int i = 0; i < point_num; i++) {
            // Sine times half the height swings the sample ±wHeight/2 around the level line pp;
            // with wHeight 28, y stays within 14 px of pp.
            double y = Math.sin(start_value + i * c) * (wHeight / 2.0F);
            y += pp;
            MyPoint p = new MyPoint(start_end[0] + i * 2, (float) y, 100000.0F, 10000.0F, -10000.0F, -10000.0F);

            // Samples outside the circle are dropped, so facePath may be shorter than point_num or
            // empty.
            if(circular.IsInCircular(p)) {
                facePath.add(p);
            }

        }
    }

    private void getArc() {
        if(facePath != null && circular != null) {
            if(arc == null) {
                arc = new arc();
            }
            // Bounding square of the circle, the oval RectF that arcTo takes.
            arc.top = circular.getCenter().y - circular.getR();
            arc.left = circular.getCenter().x - circular.getR();
            arc.right = circular.getCenter().x + circular.getR();
            arc.bottom = circular.getCenter().y + circular.getR();

            // Full: sweep the whole circle from 0 through 360 degrees.
            if(persent == 100) {
                arc.startAngle = 0;//水满：整个圆
                arc.endAngle = 360;
            }
            else if(persent == 0) {
                arc = null;
            }
            else {
                int size = facePath.size();
                if(size == 0) {
                    arc = null;
                    return;
                }
                // start is the rightmost surface point and end the leftmost, since the surface is
                // sampled left to right.
                MyPoint start = facePath.get(size -1 );
                MyPoint end = facePath.get(0);
                float startAngle = 270.0F;
                float b = 0.0F;

                // Android arcs measure degrees clockwise from the positive x axis with y growing
                // downward, so a point above the center lies between 270 and 360 degrees.
                if(start.y < center.y)
                {
                    //该点在中心点的上方
                    b = (float)Math.asin((center.y - start.y)/ circular.getR());
                    // 57.29578 turns the asin result from radians into degrees; a start 50 px
                    // above center on radius 100 gives asin 0.5, 30 degrees, so startAngle is 330.
                    startAngle = 360.0F - b * 57.29578F;
                }
                else
                {
                    // Below center the angle is the asin in degrees, and b keeps it negated so it
                    // lowers the sweep.
                    b = (float)Math.asin((start.y - center.y)/ circular.getR());
                    startAngle = b * 57.29578F;
                    b = -b;
                }

                // b becomes the sweep: 180 degrees plus each end's angle above the horizontal
                // (negative when below); both ends 30 degrees above give 240, both 30 degrees
                // below give 120, running from 30 to 150 degrees along the bottom.
                if(end.y < center.y)
                {
                    //该点在中心点的上方
                    b += (float)Math.asin((center.y - end.y)/circular.getR());
                    b *= 57.29578F;
                    b += 180;
                }
                else
                {
                    b -= (float)Math.asin((end.y - center.y)/circular.getR());
                    b *= 57.29578F;
                    b += 180;
                }

                arc.startAngle = startAngle;
                arc.endAngle = b;
            }

        }
    }

    /**
     * Maps a fill percent to the screen y of the water level, linear from center.y + r at 0 to
     * center.y - r at 100; with center.y 200 and r 100, 75 gives 150 and 25 gives 250.
     */
    private float PersentToPX(float persent) {
        float rst = circular.getCenter().y;

        if(persent == 0) {
            rst += circular.getR();
        }
        else if(persent == 100) {
            rst -= circular.getR();
        }
        else if(persent == 50) {

        }
        else if(persent > 50) {
            float r = circular.getR();
            float tmp = r * ((persent - 50) * 2) / 100;
            rst -= tmp;
        }
        else if(persent < 50) {
            float r = circular.getR();
            float tmp = r * (persent * 2) / 100;
            rst += r - tmp;
        }
        return rst;
    }

    private MyPoint correct(MyPoint p) {
        //判断该点是否在界面圆上
            if (!(p == null) && !circular.IsInCircular(p)) {
                if (p.x == circular.getCenter().x - circular.getR()) {
                    p.y = circular.getCenter().y;
                } else if (p.x == circular.getCenter().x + circular.getR()) {
                    p.y = circular.getCenter().y;
                } else if (p.y > circular.getCenter().y) {
                    float tmp = Math.abs(p.x - circular.getCenter().x);
                    float tmp2 = (float) Math.sqrt(Math.pow(circular.getR(), 2) - Math.pow(tmp, 2));
                    p.y = circular.getCenter().y + tmp2;
                } else if (p.y < circular.getCenter().y) {
                    float tmp = Math.abs(p.x - circular.getCenter().x);
                    float tmp2 = (float) Math.sqrt(Math.pow(circular.getR(), 2) - Math.pow(tmp, 2));
                    p.y = circular.getCenter().y - tmp2;
                }
            }
            return p;
    }

    /**
     * Returns the x range to sample: the full diameter when the wave reaches the center row,
     * otherwise the chord at the wave's edge nearer the center.
     */
    private float[] getFaceStartAndEnd() {
        float[] res = new float[2];
        if(persent > 50) {

            float r = circular.getR();
            float tmp = r * ((persent - 50) * 2) / 100;
            // tmp is the level's distance above center; with r 100, persent 75, wHeight 28: tmp
            // 50, 50 - 14 = 36, half-chord sqrt(10000 - 1296) ≈ 93.3, so x runs from cx - 93.3 to
            // cx + 93.3.
            if(tmp - wHeight / 2.0F <= 0) {
                res[0] = circular.getCenter().x - circular.getR();
                res[1] = circular.getCenter().x + circular.getR();
            }
            else {
                float tmp2 = (float)Math.sqrt(Math.pow(r, 2) - Math.pow(tmp - wHeight / 2, 2));
                res[0] = circular.getCenter().x - tmp2;
                res[1] = circular.getCenter().x + tmp2;
            }
        }
        else if(persent == 50) {
            res[0] = circular.getCenter().x - circular.getR();
            res[1] = circular.getCenter().x + circular.getR();
        }
        else {
            float r = circular.getR();
            // Here tmp is the level's distance below center already less half the wave height, and
            // the check subtracts half again; r 100, persent 25, wHeight 28 gives tmp 36, check 22
            // > 0, half-chord ≈ 93.3.
            float tmp = r - (r * (persent * 2) / 100.0F) - wHeight / 2;

            if(tmp - wHeight / 2.0F <= 0) {
                res[0] = circular.getCenter().x - circular.getR();
                res[1] = circular.getCenter().x + circular.getR();
            }
            else {
                float tmp2 = (float)Math.sqrt(Math.pow(r, 2) - Math.pow(tmp, 2));
                res[0] = circular.getCenter().x - tmp2;
                res[1] = circular.getCenter().x + tmp2;
            }
        }

        return res;
    }

    private void getCirPaht() {
        if(circular != null) {
            int CirR = circular.getR();
            float AllHeight = CirR * persent * 2.0F / 100.0F;

            float tmpHeight = AllHeight - wHeight / 2;

            if(tmpHeight <= 0) {
                //未超过开始高度
            }
            else {
                float persent_now = tmpHeight / (CirR * 2);

                if (cirPath == null) {
                    cirPath = new ArrayList<MyPoint>();
                }

                Stack<MyPoint> sp = new Stack<MyPoint>();
                float ctx = circular.getCenter().x;
                float cty = circular.getCenter().y;

                for (float i = persent_now; i >= 0; i--) {
                    MyPoint p = new MyPoint(0.0F, 0.0F, 10000.0F, 10000.0F, -1000.0F, -10000.0F);
                    MyPoint p2 = new MyPoint(0.0F, 0.0F, 10000.0F, 10000.0F, -1000.0F, -10000.0F);
                    if (i == 50) {
                        p.x = ctx - circular.getR();
                        p.y = cty;
                        p2.x = circular.getR() + ctx;
                        p2.y = cty;
                    } else if (i > 50) {
                        float r1 = (CirR * ((i - 50) * 2)) / 100;
                        float jL = (float) Math.sqrt(Math.pow(CirR, 2) - Math.pow(r1, 2));
                        p.x = ctx - jL;
                        p.y = cty - r1;
                        p2.x = ctx + jL;
                        p2.y = cty - r1;
                    } else if (i < 50) {
                        float r1 = (CirR * (i * 2)) / 100;
                        float rr = CirR - r1;
                        float jL = (float) Math.sqrt(Math.pow(CirR, 2) - Math.pow(rr, 2));
                        p.x = ctx - jL;
                        p.y = CirR - r1 + cty;
                        p2.x = ctx + jL;
                        p2.y = p.y;
                    }

                    cirPath.add(p2);
                    sp.push(p);
                }
                while (!sp.empty()) {
                    cirPath.add(sp.pop());
                }
            }
        }
    }

    private void clearCirPath() {
        if(cirPath != null) {
            cirPath = null;
        }
    }

    private void getWHeight() {
        if(circular != null) {
            // Width is the chord across the circle at the fill level; r 100 and persent 75 give r1
            // 50, chord (int)(2 × 86.6) = 173, wHeight (int)(173 / 6) = 28; at 50 the chord is 200
            // and wHeight 33; at 0 or 100 both are 0.
            float Width = 0;
            if(persent == 50) {
                Width = circular.getR() * 2;
            }
            else if(persent > 50) {
                float r = circular.getR();
                float r1 = r * ((persent - 50 ) * 2) / 100.0F;
                Width = (int)(Math.sqrt(Math.pow(r, 2) - Math.pow(r1, 2)) * 2);
            }
            else if(persent < 50) {
                float r = circular.getR();
                float r2 = r - (r * (persent * 2) / 100.0F);
                Width = (float)(Math.sqrt(Math.pow(r, 2) - Math.pow(r2, 2)) * 2);
            }
            wHeight = (int)(Width * 1.0F / 6.0F);
        }

    }

    public MyPoint getCenter() {
        return center;
    }

    public Circular getCircular() {
        return circular;
    }

    public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setCircular(Circular circular) {
        this.circular = circular;
        // Recaptures center from the new circle before rebuilding, keeping getArc's reference
        // point in step.
        this.center = this.circular.getCenter();
        Update();
    }

    public float getPersent() {
        return persent;
    }

    public void setPersent(float persent) {
        this.persent = persent;
        // Rebuilds at once; the existing arc object is reused unless the new level clears it.
        Update();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Only stored; nothing in this class applies color or alpha to the path, so no rebuild is
        // needed.
        this.color = color;
    }

    public Path getPath() {
        return path;
    }

    public double getStart_value() {
        return start_value;
    }

    public void setStart_value(double start_value) {
        this.start_value = start_value;
        Update();
    }

    public double getCycle() {
        return cycle;
    }

    public void setCycle(double cycle) {
        this.cycle = cycle;
        Update();
    }
}
