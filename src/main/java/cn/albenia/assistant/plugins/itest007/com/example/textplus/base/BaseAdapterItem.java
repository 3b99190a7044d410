package cn.albenia.assistant.plugins.itest007.com.example.textplus.base;

/**
 * 列表项基类，带有列表中的编号
 */
public class BaseAdapterItem {
	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
