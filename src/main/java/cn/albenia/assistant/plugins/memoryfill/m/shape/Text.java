/*
 * Holds a line of text with a size, colour and centre, and computes from the centre the starting
 * point to draw it at. Update runs on construction and on each setText, setCenter or setSize call.
 * setColor does not change the position.
 */
package cn.albenia.assistant.plugins.memoryfill.m.shape;

import android.graphics.Color;

import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本
 * 
 * 
 */
public class Text {

	/**
	 * 颜色
	 */
	private int color = Color.WHITE;
	/**
	 * 文字大小
	 */
	private int Size = 60;

	/**
	 * 文本
	 */
	private String text;

	/**
	 * 中心点
	 */
	private MyPoint center;

	/**
	 * 文字起始点坐标
	 */
	private MyPoint position;

	/**
	 * @param text
	 *            文本
	 * @param center
	 *            中心点
	 */
	public Text(String text, MyPoint center) {
		this.text = text;
		this.center = center;
		this.Update();
	}

	/**
	 * 刷新显示（刷新位置）
	 */
	private void Update() {

		// A null text or centre leaves position as it was, which is null if it was never computed.
		if (this.text != null && this.center != null) {

			if (position == null) {
				position = new MyPoint(0, 0, 10000, 10000);
			}

			int length = this.text.length();
			// "[0-9]*" also matches the empty string. Digit strings are estimated at half Size per
			// character plus 2 per character, so "512" at 80 starts at center.x − 60 − 6 =
			// center.x − 66.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(this.text);
			if (isNum.matches()) {
				// 需要加上数字间隔

				position.x = ((center.x - ((this.Size / 2) * length) / 2f) - length * 2);
			} else {
				// Other text is estimated at the full Size per character, so "MB" at 40 starts at
				// center.x − 40.
				position.x = center.x - ((this.Size * length) / 2f);
			}
			// The baseline is lowered by a third of Size: 80 gives center.y + 26.67.
			position.y = center.y + this.Size / 3f;
		}

	}

	public MyPoint getCenter() {
		return center;
	}

	public void setCenter(MyPoint center) {
		this.center = center;
		this.Update();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.Update();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSize() {
		return Size;
	}

	public void setSize(int size) {
		this.Size = size;
		this.Update();
	}

	public MyPoint getPosition() {
		return position;
	}

	public int getWidth() {
		// Uses the full Size per character whatever the content, so "512" at 80 gives 240. text
		// must be non-null here.
		return Size * text.length();
	}

}
