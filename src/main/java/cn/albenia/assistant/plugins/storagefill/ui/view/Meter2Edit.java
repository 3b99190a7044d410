/*
 * Renders the storage-fill gauge held in a Meter2 model and forwards touches to it. The
 * constructor reads the system low-memory threshold, builds the Meter2 with it, registers a change
 * listener and then calls the model's Loop. The listener records mode changes and requests redraws
 * of the owning view. Each draw paints all parts of the gauge, back to front, into one reused
 * offscreen bitmap and then copies it to the view's canvas. Each private helper maps one shape
 * type's fields onto the shared Paint before drawing it.
 */
package cn.albenia.assistant.plugins.storagefill.ui.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.DateEdit;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.Meter2;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.MeterModel;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.MeterValue;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.MySwitch;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.OnMeterChang;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.thumb;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.track;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Circular;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.CircularBar;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Clock;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Line;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.RoundedRect;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Text;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Wave;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.arc;

/**
 * 类描述：仪表盘的数据编辑与绘制
 */
public class Meter2Edit extends Edit {
    /**
     * Offscreen buffer created on the first draw at the constructor's width and height and reused
     * afterwards, so it does not follow later size changes.
     */
    Bitmap bit;
    /**
     * 仪表盘模式
     */
    private MeterModel model = MeterModel.size;
    /**
     * Callbacks from the Meter2 model. onModelChange uses invalidate, which must be called on the
     * UI thread, while onMemoryChange uses postInvalidate, which may be called from any thread.
     * Both skip the redraw while no view is attached.
     */
    private OnMeterChang listener = new OnMeterChang() {
        @Override
        public void onModelChange(MeterModel models) {
            model = models;
            if (view != null) view.invalidate();
        }

        @Override
        public void onMemoryChange() {
            if (view != null) view.postInvalidate();
        }
    };
    private Context mContext;
    private float mThreshold;//系统低内存阈值（M）
    /**
     * Same object as the base class's dateEdit field, kept with the concrete Meter2 type so its
     * shape getters need no casts.
     */
    protected Meter2 dateEdit;
    /**
     * create wave dates
     * @param w width .
     * @param h heigth.
     */
    public Meter2Edit(int w, int h, int allNun, Context context) {
        width = w;
        height = h;
        this.mContext = context;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        //系统低使用段值除以1000000变为M
        mThreshold = mi.threshold / 1000000F;
        dateEdit = new Meter2(w, h, allNun, mContext, mThreshold);
        // This field hides the inherited one, so the inherited field is assigned too; base-class
        // code reading its own field then sees the same model.
        super.dateEdit = dateEdit;
        // The listener is registered before Loop is called, so any notification raised once Loop
        // runs reaches this object.
        dateEdit.setListener(listener);
        dateEdit.Loop();

    }

    @Override
    public void OnTouch(MyPoint touch, int action, boolean move) {
        if (dateEdit != null) dateEdit.OnTouch(touch, action,move);
    }
    @Override
    public void draw(Canvas screen) {
        if (dateEdit != null) {
            // Bitmap.createBitmap rejects a zero width or height, so this needs the nonzero size
            // passed to the constructor.
            if (bit == null) {
                bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas();
            canvas.setBitmap(bit);
            Paint p = new Paint();
            // The buffer is reused, so it is cleared to fully transparent each frame; without this
            // the previous frame's pixels would show through.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(p);
            Paint paint = new Paint();
            Circular waveBack = dateEdit.getWaveBack();
            drawCirular(waveBack, paint, canvas);
            Circular waveBorder = dateEdit.getWaveBorder();
            drawCirular(waveBorder, paint, canvas);
            Wave wave1 = dateEdit.getWave1();
            Wave wave2 = dateEdit.getWave2();
            // wave2 is drawn before wave1, so wave1 lies on top where they overlap.
            drawWave(wave2, paint ,canvas);
            drawWave(wave1, paint, canvas);
            Circular barBorder = dateEdit.getBarBorder();
            drawCirular(barBorder, paint, canvas);
            Circular eraser = dateEdit.getEraser();
            // DST_OUT at full alpha removes what is already in the buffer under the eraser circle,
            // cutting a transparent disc out of the shapes drawn so far. Doing this in the
            // offscreen bitmap keeps the cut from reaching whatever lies behind the view.
            drawEraser(eraser, canvas, paint);
            // reset drops the DST_OUT mode left by the eraser; without it the clock, texts and
            // switch would erase pixels instead of painting them.
            paint.reset();
            Clock clock = dateEdit.getClock();
            drawClock(clock, paint, canvas);
            MeterValue meterValue = dateEdit.getMeterValue();
            // getMeterValue is used without a null check, so the model must always supply one.
            Text value = meterValue.getValue();
            drawText(value, paint, canvas);
            Text company = meterValue.getCompany();
            drawText(company, paint, canvas);
            MySwitch theSwitch = dateEdit.getTheSwitch();
            drawSwitch(theSwitch, canvas, paint);
            // Only the finished buffer touches the view's canvas, placed at its top-left corner.
            screen.drawBitmap(bit, 0, 0, null);
        }
    }

    private void drawSwitch(MySwitch mSwitch, Canvas canvas, Paint paint) {
        if (mSwitch != null) {
            // The track rectangle and its two labels are drawn first and the thumb last, so the
            // thumb and its text cover the track where they overlap.
            track tr = mSwitch.getTr();
            RoundedRect rect = tr.getRect();
            drawRoundedRect(rect, paint, canvas);
            Text proText = tr.getProText();
            Text sizeText = tr.getSizeText();
            drawText(proText, paint, canvas);
            drawText(sizeText, paint, canvas);
            thumb th = mSwitch.getTh();
            RoundedRect thumbRect = th.getRect();
            drawRoundedRect(thumbRect, paint, canvas);
            Text text = th.getText();
            drawText(text, paint, canvas);
        }
    }

    /**
     * Expects a non-null circle, and it leaves DST_OUT set on the paint, which the caller clears
     * with reset.
     */
    private void drawEraser(Circular circular, Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        MyPoint center = circular.getCenter();
        canvas.drawCircle(center.x, center.y, circular.getR(), paint);
    }

    private void drawClock(Clock clock, Paint paint, Canvas canvas) {
        if (clock != null) {
            Circular circular = clock.getCircular();
            drawCirular(circular, paint, canvas);
            Line one = clock.getOne();
            drawLine(one, paint,canvas);
            Line two = clock.getTwo();
            drawLine(two, paint, canvas);
        }
    }

    private void drawText(Text text, Paint paint, Canvas canvas) {
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(text.getColor());
            paint.setTextSize(text.getSize());
            paint.setAntiAlias(true);
            MyPoint position = text.getPosition();
            // The position is the left end of the text baseline, as Canvas.drawText uses it.
            canvas.drawText(text.getText(), position.x, position.y, paint);
        }
    }

    private void drawBar(CircularBar bar, Paint paint, Canvas canvas) {
        if (bar != null) {
            Line[] lines = bar.getLines();
            // Draws the bar's lines in array order; the array must be non-null.
            for (Line l : lines) {
                drawLine(l, paint, canvas);
            }
        }
    }

    private void drawCirular(Circular circular, Paint paint, Canvas canvas) {
        if (circular != null) {
            // Stroke width is set only for outlines; a filled circle keeps whatever width the
            // paint last had, which fill drawing ignores.
            if (circular.isFill()) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circular.getStrokeWith());
            }
            paint.setColor(circular.getColor());
            // setColor also replaces the paint's alpha, so setAlpha must follow it for the
            // circle's own alpha to take effect.
            paint.setAlpha(circular.getAlpha());
            paint.setAntiAlias(true);
            MyPoint center = circular.getCenter();
            canvas.drawCircle(center.x, center.y, circular.getR(), paint);
        }
    }

    public void drawArc(arc arcShape, Paint paint, Canvas canvas) {
        if (arcShape != null && paint != null && canvas != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(arcShape.getStrokeWidth());
            paint.setColor(arcShape.getColor());
            RectF oval = new RectF();
            oval.left = arcShape.getLeft();
            oval.top = arcShape.getTop();
            oval.right = arcShape.getRight();
            oval.bottom = arcShape.getBottom();
            float startAngle = arcShape.getStartAngle();
            float endAngle = arcShape.getEndAngle();
            // The getEndAngle value goes in as Canvas.drawArc's sweep, in degrees clockwise from
            // startAngle. useCenter false draws only the curve, without the wedge sides.
            canvas.drawArc(oval, startAngle, endAngle, false, paint);
        }
    }

    @SuppressLint("NewApi")
    private void drawRoundedRect(RoundedRect rect, Paint paint, Canvas canvas) {
        if (rect != null) {
            // reset clears the xfermode, stroke and text settings left by earlier shapes before
            // this rectangle's own settings are applied.
            paint.reset();
            paint.setColor(rect.getColor());
            if (rect.isFill()) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(rect.getStrokeWidth());
            }
            paint.setAntiAlias(true);
            RectF r = new RectF();
            r.left = rect.getPostion().x;
            r.top = rect.getPostion().y;
            r.bottom = rect.getPostion().y + rect.getHeight();
            r.right = rect.getPostion().x + rect.getWidth();
            // The same corner value is used as both the x and the y radius, giving circular
            // rounded corners.
            canvas.drawRoundRect(r, rect.getCorners(), rect.getCorners(), paint);
        }
    }
    private void drawLine(Line line, Paint paint, Canvas canvas) {
        if (line != null) {
            // Canvas.drawLine ignores the paint style, so the stroke width alone sets the line's
            // thickness.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getStrokeWidth());
            paint.setAntiAlias(true);
            MyPoint start = line.getStart();
            MyPoint end = line.getEnd();
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }

    /**
     * 将波浪画在画布上
     */
    private void drawWave(Wave wave, Paint paint, Canvas canvas) {
        if (wave != null) {
            paint.reset();
            paint.setColor(wave.getColor());
            paint.setAntiAlias(true);
            // Alpha follows color for the same reason as in drawCirular. After reset the style is
            // FILL, so the closed wave path is filled rather than outlined.
            paint.setAlpha(wave.getAlpha());
            Path path = wave.getPath();
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public DateEdit getDateEdit() {
        // Returns the Meter2 typed as DateEdit; EditView casts it back to Meter2.
        return dateEdit;
    }
}
