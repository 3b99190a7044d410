package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import android.graphics.drawable.Drawable;

/**
 * 平台上的一个项目
 */
public class ProjectBean2 {
	private int active;
	private String appkey;
	private String createTime;
	private String createUser;
	private Drawable logo;
	private String name;
	private int role;
	private int type;
	private boolean selected;

	public void setActive(int active) {
		this.active = active;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
