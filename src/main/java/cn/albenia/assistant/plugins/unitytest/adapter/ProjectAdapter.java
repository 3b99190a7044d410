package cn.albenia.assistant.plugins.unitytest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.plugins.unitytest.R;
import cn.albenia.assistant.plugins.unitytest.data.ProjectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目列表：图标、名称，选中的项目高亮
 */
public class ProjectAdapter extends BaseAdapter {
	private List<ProjectBean> list = new ArrayList<ProjectBean>();

	public void setData(List<ProjectBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unitytest_project_item, parent, false);
		}
		ProjectBean bean = list.get(position);
		ImageView logo = (ImageView) convertView.findViewById(R.id.project_logo);
		if (bean.getLogo() != null) {
			logo.setImageDrawable(bean.getLogo());
		} else {
			logo.setImageResource(R.drawable.placeholder);
		}
		((TextView) convertView.findViewById(R.id.project_name)).setText(bean.getName());
		convertView.setBackgroundColor(bean.isSelected() ? parent.getResources().getColor(R.color.colorblue) : 0);
		return convertView;
	}
}
