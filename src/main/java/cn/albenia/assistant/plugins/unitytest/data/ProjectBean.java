package cn.albenia.assistant.plugins.unitytest.data;

import android.graphics.drawable.Drawable;

/**
 * 平台上的项目
 */
public class ProjectBean {
	private String appkey;
	private String name;
	private String createTime;
	private String createUser;
	private Drawable logo;
	private int active;
	private int role;
	private int type;// 2 Android
	private boolean selected;

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Drawable getLogo() {
		return logo;
	}

	public void setLogo(Drawable logo) {
		this.logo = logo;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
