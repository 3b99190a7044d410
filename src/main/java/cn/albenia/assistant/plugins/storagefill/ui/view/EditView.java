/*
 * Hosts the storage-fill meter as a custom view. On its first layout it creates a Meter2Edit sized
 * to the measured view and seeds it from the fill file and the free external storage. After that
 * it hands every draw and touch event to that Edit object. The meter's numbers live in the Meter2
 * returned by getDateEdit, which updateMeter and reflashAllFill change, while the TextViews
 * injected through setFillMemory and setLastMemory show the matching megabyte figures. Those
 * setters must run before the first layout, because both seeding paths write to the labels.
 */
package cn.albenia.assistant.plugins.storagefill.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.storagefill.data.server.StorageFillServer;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.DateEdit;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.Meter2;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;
import cn.albenia.assistant.plugins.storagefill.data.tool.Tool;

import java.io.File;

/**
 * 存储填充仪表盘的view
 */
public class EditView extends View {
    /**
     * Drawing and touch model. It stays null until the first onLayout or a setEdit call, and the
     * drawing, touch and update methods skip their work while it is null.
     */
    private Edit edit;
    /**
     * Passed to the model with every touch event so it can decide whether drag movement applies;
     * defaults to true.
     */
    private boolean onMoveAble = true;
    private TextView lastMemory;
    private TextView fillMemory;
    public EditView(Context context) {
        super(context);
    }
    public EditView(Context context, AttributeSet atr) {
        super(context, atr);
    }
    public EditView(Context context, AttributeSet atr, int defAtr) {
        super(context, atr, defAtr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (edit != null) {
            edit.draw(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * trigger operation 点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (edit != null) {
            float x = event.getX();
            float y = event.getY();
            // The point carries the touch position in view-local pixels, as getX and getY report
            // it.
            MyPoint touch = new MyPoint(x, y, 10000.0F, 10000.0F, -10000.0F, -10000.0F);
            edit.OnTouch(touch, event.getAction(), onMoveAble);
        }
        // Always returns true so the view keeps receiving the later MOVE and UP events of a
        // gesture, even before a model exists.
        return true;
    }

    /**
     * 设置是否可以移动
     */
    public void setOnMoveAble(boolean move) {
        onMoveAble = move;
    }
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
    }

    /**
     * 布局完成后的回调，首次时创建仪表盘
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        // Layout runs many times, so this null check builds and seeds the meter only once, using
        // the size measured on that first pass; later size changes do not rebuild it.
        if (edit == null) {
            edit = new Meter2Edit(w, h, 1000, getContext());
            edit.setView(this);
            File storageFill = Tool.getStorageFile();
            if (storageFill.exists()) {
                File Efile = Environment.getExternalStorageDirectory();//得到sd卡目录
                long storageFillSize = storageFill.length();
                long freeStorageSize = Efile.getUsableSpace();
                // The fill file counts as reclaimable space, and integer division truncates
                // partial megabytes: a 2048 MB file plus 6144 MB usable gives 8192 MB total, which
                // updateMeter shows as 25 %.
                long totalStorageSize = storageFillSize + freeStorageSize;
                int totalStorageMByte = (int) (totalStorageSize / (1024 * 1024));
                int storageFillMByte = (int) (storageFillSize / (1024 * 1024));
                // While the fill service reports a nonzero Filling value, that value is shown in
                // place of the file's own size.
                if (StorageFillServer.Filling != 0) {
                    updateMeter(StorageFillServer.Filling, totalStorageMByte);
                } else {
                    updateMeter(storageFillMByte, totalStorageMByte);
                }

            } else {
                // With no fill file only the usable space is known, so the meter keeps its current
                // percentage and takes the free megabytes as its total.
                File Efile = Environment.getExternalStorageDirectory();//得到sd卡目录
                long freeStorageSize = Efile.getUsableSpace();
                int freeStoreageMByte = (int) (freeStorageSize / (1024* 1024));
                reflashAllFill(freeStoreageMByte);
            }
            Log.d("zhe", "onsizeChange");
        }

    }

    /**
     * 更新型仪表值的时候
     * @param current 已填充的大小（MB）
     * @param all 总大小（MB）
     */
    public void updateMeter(int current, int all) {
        // Requires edit to be a Meter2Edit and both TextViews to be set, since it casts the model
        // and writes both labels without checks.
        if (edit != null) {
            Meter2Edit edit = (Meter2Edit) this.edit;
            Meter2 dateEdit = (Meter2) edit.getDateEdit();
            // The percentage truncates toward zero: 1000 of 3000 MB gives 33.33 and then 33, and
            // the remaining label shows 3000 - 1000 = 2000.
            int per = (int) ((current * 1.0f / all) * 100f);
            dateEdit.setDefalutDate(per, all);
            fillMemory.setText(String.format(getResources().getString(
                    R.string.memoryfill_current_fill), current));
            lastMemory.setText(String.format(getResources().getString(
                    R.string.memoryfill_current_surplus), all - current));
        }
    }

    /**
     * 更新型仪表剩余值，使用已填充的百分比
     */
    public void reflashAllFill(int freeStorageMByte) {
        if (edit != null) {
            Meter2Edit edit = (Meter2Edit) this.edit;
            Meter2 dateEdit = (Meter2) edit.getDateEdit();
            // Reuses the stored percentage so that only the total changes. updateText then shows
            // getAllfill in the remaining label and leaves the fill label untouched.
            int persent = dateEdit.getPersent();
            dateEdit.setDefalutDate(persent, freeStorageMByte);
            updateText();
        }
    }

    private void updateText() {
        if (edit != null) {
            DateEdit dateEdit = edit.getDateEdit();
            int allfill = dateEdit.getAllfill();
            lastMemory.setText(String.format(getResources().getString(
                    R.string.memoryfill_current_surplus), allfill));
        }
    }
    public TextView getLastMemory() {
        return lastMemory;
    }
    public void setLastMemory(TextView lastMemory) {
        this.lastMemory = lastMemory;
    }
    public TextView getFillMemory() {
        return fillMemory;
    }
    public void setFillMemory(TextView fillMemory) {
        this.fillMemory = fillMemory;
    }
    public Edit getEdit() {
        return edit;
    }
    public void setEdit(Edit edit) {
        this.edit = edit;
        // setView is called on the new model, so a null argument throws here.
        this.edit.setView(this);
    }

}
