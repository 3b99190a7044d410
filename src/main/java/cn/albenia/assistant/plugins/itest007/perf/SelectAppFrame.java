package cn.albenia.assistant.plugins.itest007.perf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.ProcessInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import java.util.List;

/**
 * 选择要测试的应用：列出已安装的应用，选中后回到主界面
 */
public class SelectAppFrame extends Activity {
	private List<Programe> m_appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itest007_select_app);
		m_appList = new ProcessInfo().getRunningProcess(this);
		ListView listView = (ListView) findViewById(R.id.listViewApps);
		listView.setAdapter(new AppListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PublicData.m_appInfo = m_appList.get(position);
				if (SMainActivity.m_mainActivity != null) {
					SMainActivity.m_mainActivity.UpdateAppInfo();
				}
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	private class AppListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_appList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.itest007_software_item, parent, false);
			}
			Programe app = m_appList.get(position);
			((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
			((TextView) convertView.findViewById(R.id.app_name)).setText(app.getProcessName());
			return convertView;
		}
	}
}
