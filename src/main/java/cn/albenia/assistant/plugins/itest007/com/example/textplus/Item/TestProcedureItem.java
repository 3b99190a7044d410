package cn.albenia.assistant.plugins.itest007.com.example.textplus.Item;

import android.graphics.drawable.Drawable;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseAdapterItem;

/**
 * 主界面和添加界面中的一个待测应用，id为-1时是“添加”按钮
 */
public class TestProcedureItem extends BaseAdapterItem {
	private String name;
	private String pkgName;
	private Drawable icon;

	public TestProcedureItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
