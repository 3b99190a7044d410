package cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape;

import android.graphics.Color;

import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.RoundedRect;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.Text;

/**
 * 滑块：圆角矩形加文字
 * 
 * 
 */
public class thumb {

	private MyPoint center;

	private RoundedRect rect;

	private Text text;

	public thumb(MyPoint center, int width, int height, String text) {
		this.center = center;
		rect = new RoundedRect(center, width, height, height / 2);
		this.text = new Text(text, center);
		this.text.setColor(Color.rgb(67, 173, 251));
	}

	public MyPoint getCenter() {
		return center;
	}

	/**
	 * 移动滑块，矩形与文字随之移动
	 */
	public void setCenter(MyPoint center) {
		this.center = center;
		rect.setCenter(center);
		text.setCenter(center);
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	public RoundedRect getRect() {
		return rect;
	}

	public Text getText() {
		return text;
	}

}
