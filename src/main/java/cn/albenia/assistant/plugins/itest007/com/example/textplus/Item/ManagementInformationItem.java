package cn.albenia.assistant.plugins.itest007.com.example.textplus.Item;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseAdapterItem;

/**
 * 标记信息列表中的一条标记
 */
public class ManagementInformationItem extends BaseAdapterItem {
	private String data;

	public ManagementInformationItem(int id, String data) {
		this.id = id;
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
