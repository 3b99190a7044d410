package cn.albenia.assistant.plugins.weak_network.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albenia.assistant.plugins.weak_network.NetTypeActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.WeakNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 弱网模拟-网络类型列表，每行一个WeakNet，点详情进入NetTypeActivity
 */
public class NetTypeAdapter extends BaseAdapter {
    public static WeakNet item;//详情界面显示的网络类型

    private Context mContext;
    private List<WeakNet> data = new ArrayList<>();

    public NetTypeAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<WeakNet> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.weak_network_net_type_item, parent, false);
        }
        final WeakNet weakNet = data.get(position);
        ((TextView) convertView.findViewById(R.id.net_name)).setText(weakNet.getName());
        ((TextView) convertView.findViewById(R.id.net_description)).setText(weakNet.getDescription());
        // 正在使用的网络做标记
        boolean using = PublicState.IsUseringNetwork && weakNet.getName().equals(PublicState.nowName);
        convertView.findViewById(R.id.net_using).setVisibility(using ? View.VISIBLE : View.GONE);
        LinearLayout icons = (LinearLayout) convertView.findViewById(R.id.net_icons);
        icons.removeAllViews();
        for (String icon : weakNet.getIcon()) {
            if (PublicState.iconMap.containsKey(icon)) {
                ImageView image = new ImageView(mContext);
                image.setImageResource(PublicState.iconMap.get(icon));
                icons.addView(image);
            }
        }
        convertView.findViewById(R.id.net_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = weakNet;
                mContext.startActivity(new Intent(mContext, NetTypeActivity.class));
            }
        });
        return convertView;
    }
}
