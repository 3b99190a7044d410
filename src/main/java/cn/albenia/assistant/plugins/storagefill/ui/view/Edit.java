package cn.albenia.assistant.plugins.storagefill.ui.view;

import android.graphics.Canvas;

import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.DateEdit;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;

/**
 * 仪表的绘制与触摸
 */
public abstract class Edit {
	protected int width;
	protected int height;
	protected EditView view;
	protected DateEdit dateEdit;

	public void setView(EditView view) {
		this.view = view;
	}

	public abstract void draw(Canvas canvas);

	public abstract void OnTouch(MyPoint point, int action, boolean onMoveable);

	public abstract DateEdit getDateEdit();
}
