/*
 * A two-position switch between the size and proportion meter modes. A track spans the full width
 * and shows both labels, while a half-width thumb sits on the left quarter point for size or the
 * right quarter point for proportion and shows that mode's label. ChangeModel flips the mode and
 * moves the thumb. isTouched tests a point against the track's top-left corner, using this
 * switch's width and height.
 */
package cn.albenia.assistant.plugins.memoryfill.m;

import android.content.Context;

import cn.albenia.assistant.R;

/**
 * 切换控件
 * 
 * 
 */
public class MySwitch {

	/**
	 * Starts in size mode, matching the constructor placing the thumb on the left.
	 */
	private MeterModel model = MeterModel.size;

	/**
	 * 中心点
	 */
	private MyPoint center;

	/**
	 * 控件宽度
	 */
	private int width;

	/**
	 * 控件高度
	 */
	private int height;

	/**
	 * 滑块
	 */
	private thumb th;

	/**
	 * 滑道
	 */
	private track tr;
	
	private Context mContext;

	/**
	 * @param center
	 *            中心点
	 * @param width
	 *            整个控件宽度
	 * @param height
	 *            整个控件高度
	 * @param context
	 *            上下文
	 */
	public MySwitch(MyPoint center, int width, int height,Context context) {
		this.center = center;
		this.width = width;
		this.height = height;
		mContext = context;

		// 滑块中心点
		MyPoint thCenter = new MyPoint(this.center.x - this.width / 4,
				this.center.y, 10000f, 10000f, -10000f, -10000f);

		// The thumb is half the width, so it covers one half: width 200 at center.x 300 puts its
		// centre at 250. center and context are dereferenced here, so both must be non-null.
		th = new thumb(thCenter, this.width / 2, this.height,mContext.getResources().getString(R.string.memoryfill_switch_size));

		tr = new track(this.center, this.width, this.height,mContext);

	}

	/**
	 * 是否点击到
	 * 
	 * @param point
	 * @return
	 */
	public boolean isTouched(MyPoint point) {

		if (point == null || center == null) {
			return false;
		}

		float x = tr.getPostion().x;
		float y = tr.getPostion().y;

		// All four bounds are inclusive.
		if (point.x >= x && point.y >= y && point.x <= (width + x)
				&& point.y <= (height + y)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Only size and proportion are swapped. setModel changes the mode without moving the thumb, so
	 * this method is the path that keeps the thumb matching the mode.
	 */
	public void ChangeModel() {
		if (model == MeterModel.size) {
			model = MeterModel.proportion;
		} else if (model == MeterModel.proportion) {
			model = MeterModel.size;
		}

		MoveThumb();
	}

	/**
	 * 移动滑块
	 */
	private void MoveThumb() {

		if (model == MeterModel.size) {
			// The thumb's own centre is mutated in place, then handed back through setCenter so
			// the thumb recomputes from it.
			th.getCenter().x = this.center.x - this.width / 4;
			th.setCenter(th.getCenter());
			th.setText(mContext.getResources().getString(R.string.memoryfill_switch_size));
		} else if (model == MeterModel.proportion) {
			th.getCenter().x = this.center.x + this.width / 4;
			th.setCenter(th.getCenter());
			th.setText(mContext.getResources().getString(R.string.memoryfill_switch_scale));
		}

	}

	public MeterModel getModel() {
		return model;
	}

	public void setModel(MeterModel model) {
		this.model = model;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * setWidth, setHeight and setCenter change only this object's fields, so the thumb and track
	 * keep their built geometry while isTouched uses the new size.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public MyPoint getCenter() {
		return center;
	}

	public void setCenter(MyPoint center) {
		this.center = center;
	}

	public thumb getTh() {
		return th;
	}

	public void setTh(thumb th) {
		this.th = th;
	}

	public track getTr() {
		return tr;
	}

	public void setTr(track tr) {
		this.tr = tr;
	}

}
