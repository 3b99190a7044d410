package cn.albenia.assistant.plugins.memoryfill.m;

/**
 * 坐标点
 * 
 * 
 */
public class MyPoint {

	public float x;

	public float y;

	/**
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 * @param maxX
	 *            横坐标上限
	 * @param maxY
	 *            纵坐标上限
	 */
	public MyPoint(float x, float y, float maxX, float maxY) {
		this.x = Math.min(x, maxX);
		this.y = Math.min(y, maxY);
	}

	/**
	 * @param minX
	 *            横坐标下限
	 * @param minY
	 *            纵坐标下限
	 */
	public MyPoint(float x, float y, float maxX, float maxY, float minX, float minY) {
		this(Math.max(x, minX), Math.max(y, minY), maxX, maxY);
	}

	/**
	 * 两点间的距离
	 */
	public float getDistance(MyPoint p) {
		float dx = p.x - x;
		float dy = p.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

}
