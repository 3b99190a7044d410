package com.example.screen.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.screen.customView.MyRelativeLayout;
import com.example.screen.listener.OnCompleteAnEdit;

/**
 * 在图片上编辑：画笔、矩形，以及把文字画到图片上
 */
public class EditGraphicalControler implements View.OnTouchListener {
    public enum Graphical {PENCIL, SQUARE}

    private ImageView view;
    private Bitmap bitmap;
    //本次落笔前的图片，拖动时每次从它重画
    private Bitmap before;
    private Canvas canvas;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint copyPaint = new Paint();
    private Path path = new Path();
    private RectF rect = new RectF();
    private float startX;
    private float startY;
    private Graphical graphical = Graphical.PENCIL;
    private int color = Color.RED;
    private int alpha = 204;
    //画笔粗细，按屏幕上的像素
    private int stroke = 40;
    private boolean edited;
    private OnCompleteAnEdit listener;

    public EditGraphicalControler(ImageView view, Bitmap bitmap, OnCompleteAnEdit listener) {
        this.view = view;
        this.bitmap = bitmap;
        this.listener = listener;
        canvas = new Canvas(bitmap);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        view.setImageBitmap(bitmap);
        view.setOnTouchListener(this);
    }

    public void setGraphical(Graphical graphical) {
        this.graphical = graphical;
    }

    public Graphical getGraphical() {
        return graphical;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean hasEdit() {
        return edited;
    }

    public void setEdit(boolean edited) {
        this.edited = edited;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    //视图上的点换算成图片上的点
    private float[] toBitmap(float x, float y, Matrix inverse) {
        view.getImageMatrix().invert(inverse);
        float[] point = {x - view.getPaddingLeft(), y - view.getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Matrix inverse = new Matrix();
        float[] p = toBitmap(event.getX(), event.getY(), inverse);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            before = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            startX = p[0];
            startY = p[1];
            path.reset();
            path.moveTo(p[0], p[1]);
        }
        if (before == null) {
            return true;
        }
        path.lineTo(p[0], p[1]);
        canvas.drawBitmap(before, 0, 0, copyPaint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inverse.mapRadius(stroke));
        paint.setColor(color);
        paint.setAlpha(alpha);
        rect.set(Math.min(startX, p[0]), Math.min(startY, p[1]), Math.max(startX, p[0]), Math.max(startY, p[1]));
        if (graphical == Graphical.PENCIL) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
        view.invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            before = null;
            edited = true;
            listener.OnCompleteEdit();
        }
        return true;
    }

    //把已确定的文字画到图片上它所在的位置
    public void drawText(MyRelativeLayout textLayout) {
        EditText text = textLayout.getTextView();
        Matrix inverse = new Matrix();
        float[] p = toBitmap(textLayout.getX() + text.getLeft() + text.getTotalPaddingLeft() - view.getLeft(),
                textLayout.getY() + text.getTop() + text.getBaseline() - view.getTop(), inverse);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(text.getCurrentTextColor());
        paint.setTextSize(inverse.mapRadius(text.getTextSize()));
        canvas.drawText(text.getText().toString(), p[0], p[1], paint);
        view.invalidate();
        edited = true;
    }
}
