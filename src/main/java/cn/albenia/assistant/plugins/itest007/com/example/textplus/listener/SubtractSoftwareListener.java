/*
 * Moves one program from the tested set back to the available set. The clicked view's tag gives
 * its index: the Programe is removed from the TestingSoftwareList singleton and added to
 * AllSoftwareList. The matching TestProcedureItem is removed from the has-added adapter's data,
 * and a converted item is appended to the not-added adapter's data. Both grids then have their
 * adapters reset so they redraw.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.listener;

import android.view.View;
import android.widget.GridView;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.TestProcedureItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.HasAddSoftwareAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.NotAddSoftwareAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.AllSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.utils.DataUtils;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import java.util.List;

public class SubtractSoftwareListener implements View.OnClickListener {

	HasAddSoftwareAdapter hasAddAdapter;
	NotAddSoftwareAdapter notAddadapter;
	private GridView hasAddSoftwareView;
	private GridView allSoftware;
	public SubtractSoftwareListener(HasAddSoftwareAdapter hasAddAdapter,
			NotAddSoftwareAdapter notAddadapter, GridView hasAddSoftwareView, GridView allSoftware) {
		
		this.hasAddAdapter = hasAddAdapter;
		this.notAddadapter = notAddadapter;
		this.hasAddSoftwareView = hasAddSoftwareView;
		this.allSoftware = allSoftware;
	}

	@Override
	public void onClick(View v) {
		// The same index is used for the singleton's list and the adapter's list, so both must
		// hold the same programs in the same order.
		int tag = (Integer) v.getTag();
		TestingSoftwareList hasAddSoftwareList = TestingSoftwareList.getInstance();
		List<Programe> softwares = hasAddSoftwareList.GetSoftwares();

		Programe  software= softwares.get(tag);
		softwares.remove(tag);
		AllSoftwareList allSoftwareList = AllSoftwareList.getInstance();
		allSoftwareList.AddSoftware(software);
		
		List<TestProcedureItem> data  = hasAddAdapter.getData();
		TestProcedureItem item = DataUtils.SoftwareToItem(software);
		List<TestProcedureItem> notAddData  = notAddadapter.getData();
		notAddData.add(item);
		data.remove(tag);
		hasAddSoftwareView.setAdapter(hasAddAdapter);
		allSoftware.setAdapter(notAddadapter);
	}
}
