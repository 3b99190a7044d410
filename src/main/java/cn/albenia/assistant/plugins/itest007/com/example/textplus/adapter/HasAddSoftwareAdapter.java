/*
 * Lists the test programs already chosen, one row per TestProcedureItem, each showing its icon,
 * its name and a red subtract mark. Rows are recycled. Each bind tags both the mark and the row
 * with the position, so the one click listener from setListener can tell which item was tapped.
 * setData swaps in the caller's list, and getData hands back that same list object.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.TestProcedureItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseListAdapter;

import java.util.List;

public class HasAddSoftwareAdapter extends BaseListAdapter<TestProcedureItem> {

    private View.OnClickListener listener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh row is inflated; a recycled convertView already holds the three child views
        // looked up below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itest007_software_item, null);
        }
        ImageView logo = (ImageView) convertView.findViewById(R.id.app_icon);
        ImageView addOrNot = (ImageView) convertView.findViewById(R.id.add_or_not);
        TextView name = (TextView) convertView.findViewById(R.id.app_name);
        TestProcedureItem item = dataItems.get(position);
        Drawable icon = item.getIcon();
        logo.setImageDrawable(icon);
        addOrNot.setImageResource(R.drawable.subtract_red);
        name.setText(item.getName());

        addOrNot.setTag(new Integer(position));
        // The row's tag is what the row click listener reads, e.g. the third row carries 2.
        convertView.setTag(position);
        // With no listener set, a recycled row keeps whatever listener it was given before.
        if (listener != null) {
            convertView.setOnClickListener(listener);
        }

        return convertView;
    }

    @Override
    public void setData(List<TestProcedureItem> data) {
        // A null list is ignored, so the previous data stays shown.
        if (data != null) {
            dataItems = data;
        }
    }

    public List<TestProcedureItem> getData() {
        return dataItems;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
