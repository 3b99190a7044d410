package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.TestProcedureItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.HasAddSoftwareAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.NotAddSoftwareAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.AllSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.listener.SubtractSoftwareListener;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.utils.DataUtils;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.ProcessInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择待测应用：上方是已添加的（点击移除），下方是其余已安装的应用（点击添加），最多7个
 */
public class AddSoftwareActivity extends BaseActivity {
	public static final int MAX_SOFTWARE = 7;

	private GridView hasAddView;
	private GridView allSoftwareView;
	private HasAddSoftwareAdapter hasAddAdapter;
	private NotAddSoftwareAdapter notAddAdapter;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.itest007_add_software);
	}

	@Override
	protected void init() {
		hasAddView = (GridView) findViewById(R.id.has_add_software);
		allSoftwareView = (GridView) findViewById(R.id.all_software);
		findViewById(R.id.add_software_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 已安装而未添加的应用
		List<Programe> testing = TestingSoftwareList.getInstance().GetSoftwares();
		List<Programe> others = new ArrayList<Programe>();
		List<TestProcedureItem> otherItems = new ArrayList<TestProcedureItem>();
		for (Programe p : new ProcessInfo().getRunningProcess(this)) {
			boolean added = false;
			for (Programe t : testing) {
				added |= t.getPackageName().equals(p.getPackageName());
			}
			if (!added) {
				others.add(p);
				otherItems.add(DataUtils.SoftwareToItem(p));
			}
		}
		AllSoftwareList.getInstance().setSoftwares(others);

		hasAddAdapter = new HasAddSoftwareAdapter();
		hasAddAdapter.setData(DataUtils.GetProcedureItemList());
		notAddAdapter = new NotAddSoftwareAdapter();
		notAddAdapter.setData(otherItems);
		hasAddAdapter.setListener(new SubtractSoftwareListener(hasAddAdapter, notAddAdapter, hasAddView, allSoftwareView));
		notAddAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSoftware((Integer) v.findViewById(R.id.add_or_not).getTag());
			}
		});
		hasAddView.setAdapter(hasAddAdapter);
		allSoftwareView.setAdapter(notAddAdapter);
	}

	private void addSoftware(int position) {
		List<Programe> testing = TestingSoftwareList.getInstance().GetSoftwares();
		if (testing.size() >= MAX_SOFTWARE) {
			Toast.makeText(this, "最多添加" + MAX_SOFTWARE + "个应用", Toast.LENGTH_SHORT).show();
			return;
		}
		Programe software = AllSoftwareList.getInstance().GetSoftwares().remove(position);
		testing.add(software);
		notAddAdapter.getData().remove(position);
		hasAddAdapter.getData().add(DataUtils.SoftwareToItem(software));
		hasAddView.setAdapter(hasAddAdapter);
		allSoftwareView.setAdapter(notAddAdapter);
	}

	@Override
	protected void onPause() {
		PublicData.SaveSettings(this);
		super.onPause();
	}
}
