package com.example.screen.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.screen.R;
import com.example.screen.interfaces.EditAttr;
import com.example.screen.listener.OnCompleteAnEdit;

/**
 * 图片上的文字框：可拖动，确定后画到图片上，关闭则移除
 */
public class MyRelativeLayout extends RelativeLayout implements EditAttr, View.OnClickListener {
    private EditText text;
    private boolean fixed;
    private OnCompleteAnEdit listener;
    private float lastX;
    private float lastY;

    public MyRelativeLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.screenhot_written_wrods, this);
        text = (EditText) findViewById(R.id.edit_text_text);
        findViewById(R.id.edit_text_close_button).setOnClickListener(this);
        findViewById(R.id.edit_text_yes_button).setOnClickListener(this);
    }

    public void setOnCompleteAnEdit(OnCompleteAnEdit listener) {
        this.listener = listener;
    }

    public EditText getTextView() {
        return text;
    }

    @Override
    public void setColor(int color) {
        text.setTextColor(color);
    }

    @Override
    public boolean hasEdit() {
        return text.length() > 0;
    }

    @Override
    public void removeEdit() {
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public void fixed() {
        fixed = true;
        listener.OnCompleteEdit();
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_text_yes_button && hasEdit()) {
            fixed();
        } else {
            removeEdit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setX(getX() + event.getRawX() - lastX);
            setY(getY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
