package cn.albenia.assistant.plugins.itest007.com.xsj.utils;

import android.graphics.drawable.Drawable;

/**
 * 一个可测试的应用：包名、应用名、图标、uid、pid；按应用名排序
 */
public class Programe implements Comparable<Programe> {
	private String packageName = "";
	private String processName = "";
	private Drawable icon;
	private int uid;
	private int pid;
	private int id;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int compareTo(Programe another) {
		return processName.compareTo(another.processName);
	}
}
