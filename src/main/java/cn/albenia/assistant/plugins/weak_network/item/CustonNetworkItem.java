/*
 * List item that holds a network name, its JSON text and a selection flag, on top of MyBaseItem.
 */
package cn.albenia.assistant.plugins.weak_network.item;

import cn.albenia.assistant.plugins.weak_network.base.MyBaseItem;

public class CustonNetworkItem extends MyBaseItem {
	private String netwrokName;
	private String json;

	/**
	 * Selection state, set and read only through its accessors.
	 */
	private boolean selected;
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public void setNetwrokName(String netwrokName) {
		this.netwrokName = netwrokName;
	}

	public String getNetwrokName() {
		return netwrokName;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
