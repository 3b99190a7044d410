/*
 * Base for list adapters that hold their rows in one list. Count, item and id lookups read that
 * list, while subclasses build the row views and load rows through setData.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T extends BaseAdapterItem> extends BaseAdapter {
	protected List<T> dataItems = new ArrayList<T>();

	@Override
	public int getCount() {
		return dataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemLimit(position) ? dataItems.get(position) : null;
	}

	/**
	 * Override this to make getItem return null for chosen positions. The default passes every
	 * position, even one out of range, straight to the list.
	 */
	protected boolean getItemLimit(int position) {
		return true;
	}

	@Override
	public long getItemId(int position) {
		return getItemIdLimit(position) ? dataItems.get(position).getId() : -1;
	}

	/**
	 * This is the same hook for getItemId, where false yields -1.
	 */
	protected boolean getItemIdLimit(int postition) {
		return true;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * 设置数据
	 */
	public abstract void setData(List<T> data);
}
