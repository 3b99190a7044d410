package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

/**
 * 坐标点：与内存填充仪表的坐标点相同
 */
public class MyPoint extends cn.albenia.assistant.plugins.memoryfill.m.MyPoint {

	public MyPoint(float x, float y, float maxX, float maxY) {
		super(x, y, maxX, maxY);
	}

	public MyPoint(float x, float y, float maxX, float maxY, float minX, float minY) {
		super(x, y, maxX, maxY, minX, minY);
	}
}
