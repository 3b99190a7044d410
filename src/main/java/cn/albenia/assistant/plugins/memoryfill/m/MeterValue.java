/*
 * Shows a memory meter reading as two number/unit text pairs, an amount with "MB" and a percentage
 * with "%", laid out around one shared centre point. The constructor, setValue_num and
 * setValue_per keep the two numbers in step through the total all. Each change reruns update,
 * which mutates each Text's own centre in place and passes it back, so the Text recomputes its
 * drawing position. isPercent only chooses which pair getValue and getCompany return.
 */
package cn.albenia.assistant.plugins.memoryfill.m;

import android.graphics.Color;

import cn.albenia.assistant.plugins.memoryfill.m.shape.Text;

/**
 * 仪表数值显示
 * 
 * 
 */
public class MeterValue {

	private boolean isPercent = false;

	/**
	 * 当前值
	 */
	private Text value_num;
	/**
	 * 百分比
	 */
	private Text value_per;

	/**
	 * 总量
	 */
	private int all;

	/**
	 * 量单位
	 */
	private Text company_num;

	/**
	 * 百分比单位
	 */
	private Text company_per;

	/**
	 * 中心点
	 */
	private MyPoint center;

	/**
	 * @param all
	 *            量总值
	 * @param now_num
	 *            当前值
	 * @param center
	 *            中心点
	 */
	public MeterValue(int all, int now_num, MyPoint center) {
		this.all = all;
		this.center = center;
		int color = Color.rgb(67, 173, 251);

		// The 100f makes the division float, and the cast then truncates, so 512 of 2048 gives 25.
		int per = (int) ((now_num * 100f) / all);

		// 初始位置为零，由 update() 计算实际位置
		MyPoint valueNumPos = new MyPoint(0, 0, 10000f, 10000f);
		MyPoint valuePerPos = new MyPoint(0, 0, 10000f, 10000f);
		MyPoint companyNumPos = new MyPoint(0, 0, 10000f, 10000f);
		MyPoint companyPerPos = new MyPoint(0, 0, 10000f, 10000f);

		String s = now_num + "";
		value_num = new Text(s, valueNumPos);

		String s1 = per + "";
		value_per = new Text(s1, valuePerPos);

		value_num.setSize(80);
		value_per.setSize(80);

		company_num = new Text("MB", companyNumPos);
		company_per = new Text("%", companyPerPos);

		company_num.setSize(40);
		company_per.setSize(40);

		value_num.setColor(color);
		value_per.setColor(color);
		company_num.setColor(color);
		company_per.setColor(color);

		// update reads widths as Size × length, so the sizes must be set before it runs.
		this.update();
	}

	/**
	 * 根据中心点重新计算数值和单位的位置
	 */
	private void update() {

		// 计算位置
		// 数值宽度
		int value_num_width = value_num.getWidth();
		// “MB”文字
		int width = company_num.getWidth();
		// Worked example: "512" at size 80 is 240 wide and "MB" at size 40 is 80 wide, so par is
		// 240/320 = 0.75, then 0.25, and the number's centre x becomes center.x − 30.
		float par = value_num_width * 1.0f / (width + value_num_width);
		par = 1 - par;
		float x = center.x - value_num_width * par / 2f;

		MyPoint point1 = value_num.getCenter();
		point1.x = x;
		point1.y = center.y;
		value_num.setCenter(point1);

		par = 1 - par;
		// Continuing the example, par is back to 0.75 and x = center.x + (120 − 60 + 80 + 12) ×
		// 0.5 = center.x + 76.
		x=center.x+((value_num_width/2f-value_num_width*(1f-par)+width +12 )*0.5f);
		
		
		MyPoint point2 = company_num.getCenter();
		point2.x = x;
		// The unit is lowered by half its own size, using int division: 20 at size 40.
		point2.y = center.y + company_num.getSize() / 2;
		company_num.setCenter(point2);

		int value_par_width = value_per.getWidth();
		int width_per = company_per.getWidth();
		
		par = value_par_width * 1.0f / (value_par_width + width_per);
		par = 1 - par;
		// Unlike the amount, this offset is not halved: "50" at 80 against "%" at 40 gives par 0.2
		// and x = center.x − 32.
		x = center.x - value_par_width * par;

		MyPoint point3 = value_per.getCenter();
		point3.x = x;
		point3.y = center.y;
		value_per.setCenter(point3);

		par = 1 - par;
		x=center.x+((value_par_width/2f-value_par_width*(1f-par)+width_per/2f)*0.5f);

		MyPoint point4 = company_per.getCenter();
		point4.x = x;
		point4.y = center.y + company_per.getSize() / 2;
		company_per.setCenter(point4);
	}

	public Text getValue_num() {
		return value_num;
	}

	public void setValue_num(int num) {

		this.value_num.setText(num + "");
		int par = (int) (num * 1.0f / all * 100f);
		this.value_per.setText(par + "");

		this.update();
	}

	public Text getValue_per() {
		return value_per;
	}

	public void setValue_per(int par) {
		this.value_per.setText(par + "");
		// all × par is multiplied in int before the float division: 2048 at 33 gives 675.84,
		// truncated to 675.
		int num = (int) (all * par / 100f);
		this.value_num.setText(num + "");

		this.update();
	}

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
		// The amount is read back from value_num's text, so that text must stay a plain integer or
		// Integer.parseInt throws NumberFormatException.
		int num = Integer.parseInt(this.value_num.getText());
		int par = (int) (num * 1.0f / all * 100f);
		this.value_per.setText(par + "");
		this.update();
	}

	public MyPoint getCenter() {
		return center;
	}

	public void setCenter(MyPoint center) {
		this.center = center;
		this.update();
	}

	public Text getCompany_num() {
		return company_num;
	}

	/**
	 * Replacing a unit Text does not rerun update, so the new Text keeps its own position until
	 * the next value or centre change.
	 */
	public void setCompany_num(Text company_num) {
		this.company_num = company_num;
	}

	public Text getCompany_per() {
		return company_per;
	}

	public void setCompany_per(Text company_per) {
		this.company_per = company_per;
	}

	public boolean isPercent() {
		return isPercent;
	}

	public void setPercent(boolean isPercent) {
		this.isPercent = isPercent;
	}

	public Text getValue() {
		return this.isPercent ? this.value_per : this.value_num;
	}

	public Text getCompany() {
		return this.isPercent ? this.company_per : this.company_num;
	}

}
