package cn.albenia.assistant.plugins.memoryfill.m;

/**
 * 仪表数据：总量、填充量与比例
 * 
 * 
 */
public abstract class DateEdit {

	protected int width;

	protected int height;

	/**
	 * 总量
	 */
	protected int allfill;

	/**
	 * 填充量
	 */
	protected int fill;

	/**
	 * 填充比例
	 */
	protected int persent;

	public int getAllfill() {
		return allfill;
	}

	public int getFill() {
		return fill;
	}

	public int getPersent() {
		return persent;
	}

	/**
	 * 触摸事件
	 */
	public abstract void OnTouch(MyPoint point, int action, boolean onMoveable);

}
