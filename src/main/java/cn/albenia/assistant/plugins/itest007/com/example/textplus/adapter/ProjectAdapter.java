package cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ProjectBean2;

import java.util.List;

/**
 * 项目选择列表，选中的项目带勾
 */
public class ProjectAdapter extends BaseAdapter {
	private List<ProjectBean2> items;

	public ProjectAdapter(List<ProjectBean2> items) {
		this.items = items;
	}

	public List<ProjectBean2> getItems() {
		return items;
	}

	public void setData(List<ProjectBean2> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.itest007_project_item, parent, false);
		}
		ProjectBean2 project = items.get(position);
		((ImageView) convertView.findViewById(R.id.project_logo)).setImageDrawable(project.getLogo());
		((TextView) convertView.findViewById(R.id.project_name)).setText(project.getName());
		((ImageView) convertView.findViewById(R.id.project_selected))
				.setImageResource(project.isSelected() ? R.drawable.itest007_select : R.drawable.unselect);
		return convertView;
	}
}
