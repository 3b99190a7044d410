package cn.albenia.assistant.host.pluginbox.Adapt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.data.PluginBean;

import java.util.List;

/**
 * 首页已添加插件的九宫格
 */
public class PluginListAdapter extends BaseAdapter {

    private List<PluginBean> itemlist;
    private Activity activity;

    public PluginListAdapter(List<PluginBean> list, Activity act) {
        itemlist = list;
        activity = act;
    }

    public void setData(List<PluginBean> list) {
        itemlist = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemlist.size();
    }

    @Override
    public Object getItem(int position) {
        return itemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.plugin_grid_item, parent, false);
        }
        PluginBean item = itemlist.get(position);
        ((TextView) convertView.findViewById(R.id.grid_name)).setText(item.getName());
        ImageView icon = (ImageView) convertView.findViewById(R.id.grid_icon);
        Bitmap bitmap = item.getIconBitmap(activity);
        if (bitmap == null) {
            icon.setImageResource(R.mipmap.ic_launcher);
        } else {
            icon.setImageBitmap(bitmap);
        }
        return convertView;
    }
}
