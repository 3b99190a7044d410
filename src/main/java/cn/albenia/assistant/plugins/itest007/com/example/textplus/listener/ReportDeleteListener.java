/*
 * Deletes the report row whose index is in the clicked view's tag. It calls Remove on the
 * RequestItem, drops it from the adapter's list, then resets the adapter so the list redraws.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.listener;

import android.view.View;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.RequestItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.RequestAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ReportListView;

import java.util.List;

public class ReportDeleteListener implements View.OnClickListener {
	private ReportListView listView;
	@Override
	public void onClick(View v) {
		System.out.println("delete success");
		RequestAdapter adapter = (RequestAdapter) listView.getAdapter();
		List<RequestItem> dataItems= adapter.getDataItems();
		int id = (Integer) v.getTag();
		RequestItem item = dataItems.get(id);
		item.Remove();
		// Because id is a primitive int, this removes by position, not by object.
		dataItems.remove(id);
		listView.setAdapter(adapter);
	}
	public void setListView(ReportListView listView) {
		this.listView = listView;
	}

}
