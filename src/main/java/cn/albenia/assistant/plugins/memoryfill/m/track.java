/*
 * Builds the fixed background of the mode switch. It holds a rounded rectangle in the same colour
 * MeterValue uses for its text, and two labels centred on the left and right quarter points. It
 * also holds the top-left corner that MySwitch.isTouched hit-tests against. All geometry is
 * computed once in the constructor; the setters only replace fields and rebuild nothing.
 */
package cn.albenia.assistant.plugins.memoryfill.m;

import android.content.Context;
import android.graphics.Color;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.memoryfill.m.shape.RoundedRect;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Text;

/**
 * 滑轨
 * 
 * 
 */
public class track {

	private MyPoint center;

	private int width;
	private int height;
	private int color = Color.rgb(67, 173, 251);
	private RoundedRect rect;
	private Text sizeText;
	private Text proText;
	private Context mContext;
	
	
	/**
	 * 滑轨左上角坐标，用于判断是否点中该滑轨
	 */
	private MyPoint postion;

	public track(MyPoint center, int width, int height,Context context) {
		super();

		this.center = center;
		this.width = width;
		this.height = height;
		mContext = context;

		rect = new RoundedRect(this.center, this.width, this.height);

		// The corner radius is half the height, so height 60 gives 30.
		rect.setCorners(height / 2);
		rect.setColor(color);

		// With a null centre no labels or postion are made, and rect gets no postion either.
		// Otherwise context must be non-null, because getResources is called on it.
		if (this.center != null) {
			MyPoint sizeCenter = new MyPoint(this.center.x - this.width / 4,
					this.center.y, 10000f, 10000f, -1000f, -10000f);
			// These are the same strings the thumb shows, so the thumb covers the label of the
			// current mode.
			sizeText = new Text(mContext.getResources().getString(R.string.memoryfill_switch_size), sizeCenter);

			MyPoint proCenter = new MyPoint(this.center.x + this.width / 4,
					this.center.y, 10000f, 10000f, -1000f, -10000f);
			proText = new Text(mContext.getResources().getString(R.string.memoryfill_switch_scale), proCenter);

			// Example: centre (300,100), width 200 and height 60 give (200,70). isTouched adds the
			// switch's width and height to this corner.
			postion = new MyPoint(this.center.x - this.width / 2, this.center.y
					- this.height / 2, 10000f, 10000f, -10000f, -10000f);
		}

	}

	public MyPoint getPostion() {
		return postion;
	}

	public void setPostion(MyPoint postion) {
		this.postion = postion;
	}

	public MyPoint getCenter() {
		return center;
	}

	public void setCenter(MyPoint center) {
		this.center = center;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Changes only this field; rect keeps the colour it was given at construction.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public RoundedRect getRect() {
		return rect;
	}

	public void setRect(RoundedRect rect) {
		this.rect = rect;
	}

	public Text getSizeText() {
		return sizeText;
	}

	public void setSizeText(Text sizeText) {
		this.sizeText = sizeText;
	}

	public Text getProText() {
		return proText;
	}

	public void setProText(Text proText) {
		this.proText = proText;
	}

}
