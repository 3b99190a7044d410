package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.view.View;
import android.widget.EditText;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.ManagementInformationItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.ManagementInformationAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.SwipeListView;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记信息管理：悬浮按钮菜单中的标记，可添加，左滑删除
 */
public class ManagementInformation extends BaseActivity {
	private SwipeListView listView;
	private EditText editText;
	private ManagementInformationAdapter adapter;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.itest007_management_information);
	}

	@Override
	protected void init() {
		listView = (SwipeListView) findViewById(R.id.information_list);
		editText = (EditText) findViewById(R.id.information_edit);
		adapter = new ManagementInformationAdapter();
		adapter.setDeleteListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicData.m_ddxxInformation.remove((int) (Integer) v.getTag());
				update();
			}
		});
		findViewById(R.id.information_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = editText.getText().toString().trim();
				if (!data.equals("") && !PublicData.m_ddxxInformation.contains(data)) {
					PublicData.m_ddxxInformation.add(data);
					editText.setText("");
					update();
				}
			}
		});
		findViewById(R.id.information_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		update();
	}

	private void update() {
		List<ManagementInformationItem> items = new ArrayList<ManagementInformationItem>();
		for (int i = 0; i < PublicData.m_ddxxInformation.size(); i++) {
			items.add(new ManagementInformationItem(i, PublicData.m_ddxxInformation.get(i)));
		}
		adapter.setData(items);
		listView.setAdapter(adapter);
		PublicData.SaveSettings(this);
	}
}
