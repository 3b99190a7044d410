package cn.albenia.assistant.plugins.memoryfill.v;

import android.graphics.Canvas;

import cn.albenia.assistant.plugins.memoryfill.m.DateEdit;
import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;

/**
 * 仪表的绘制与触摸
 */
public abstract class Edit {
	protected int width;
	protected int height;
	protected EditView view;

	public void setView(EditView view) {
		this.view = view;
	}

	public abstract void draw(Canvas canvas);

	public abstract void OnTouch(MyPoint point, int action, boolean onMoveable);

	public abstract DateEdit getDateEdit();
}
