package cn.albenia.assistant.plugins.weak_network.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.item.CustonNetworkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义网络的格子，首页第一格为one_item，其余为item_button；选中为蓝色，否则灰色
 */
public class custon_gridview_item extends BaseAdapter {
    private List<CustonNetworkItem> datas = new ArrayList<>();
    private int page;

    public void setDatas(List<CustonNetworkItem> datas) {
        this.datas = datas;
    }

    public List<CustonNetworkItem> getDatas() {
        return datas;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weak_network_gridview_item, parent, false);
        CustonNetworkItem item = datas.get(position);
        View button = view.findViewById(position == 0 && page == 0 ? R.id.one_item : R.id.item_button);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(item.isSelected() ? R.drawable.weak_network_shape_blue_big : R.drawable.weak_network_shape_gray_big);
        ((TextView) button).setText(item.getNetwrokName());
        return view;
    }
}
