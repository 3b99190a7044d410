package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import android.graphics.drawable.Drawable;

/**
 * 安装在机器上的一个软件
 */
public class Software {
	private int id;
	private String name;
	private String packageName;
	private String version;
	private Drawable icon;

	public Software(int id, String name, String packageName, String version) {
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.version = version;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
