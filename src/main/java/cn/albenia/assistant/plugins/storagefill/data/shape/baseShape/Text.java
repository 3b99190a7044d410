/*
 * Places a text label by working out a drawing anchor from its centre, string and Size. Update
 * runs on construction and on every change to text, centre or size, but not on a colour change.
 * Width is estimated per character rather than measured, with all-digit strings assumed narrower.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

import android.graphics.Color;

import java.util.regex.Pattern;

public class Text {
    /**
     * 文字
     */
    private String text;
    /**
     * 中心
     */
    private MyPoint center;
    /**
     * 锚点位置，根据文字所在的中心点算出
     */
    private MyPoint position;
    /**
     * 文字颜色
     */
    private int color = Color.WHITE;
    /**
     * 文字大小
     */
    private int Size = 60;

    public Text(String text, MyPoint center) {
        this.text = text;
        this.center = center;
        this.Update();
    }


    private void Update() {
        // A null text or centre leaves position unset, or at its last value.
        if (text != null && center != null) {
            if (position == null) {
                position = new MyPoint(0, 0, 10000, 10000);
            }
            int length = this.text.length();
            Pattern pattern = Pattern.compile("[0-9]*");
            // Digits are taken as half Size wide, minus 2 per character. For "123" with Size 60 at
            // x 100: 100 − 30·3/2 − 6 = 49. Other text uses a full Size per character, so "ab"
            // gives 100 − 60 = 40.
            if (pattern.matcher(this.text).matches()) {
                this.position.x = center.x - (this.Size / 2) * (length) / 2f - length * 2;
            } else {
                this.position.x = center.x - (this.Size) * (length) / 2f;
            }
            // The baseline sits a third of Size below the centre, 20 for Size 60, so the glyphs
            // look vertically centred.
            this.position.y = center.y + (this.Size / 3f);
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
        Size = size;
        this.Update();
    }

    public MyPoint getPosition() {
        return position;
    }

    /**
     * Size per character, the same estimate Update uses for non-digit text: Size 60 with 4
     * characters gives 240.
     */
    public int getWidth() {
        return this.Size * this.text.length();
    }
}
