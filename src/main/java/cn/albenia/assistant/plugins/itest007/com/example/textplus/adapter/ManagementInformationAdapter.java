/*
 * Binds ManagementInformationItem entries to swipeable rows that show the item's text and a delete
 * button. The delete button is tagged with the row position on each bind. That lets the single
 * listener from setDeleteListener tell which entry was meant. setData replaces the list unless it
 * is given null.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.ManagementInformationItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseListAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.SwipeListViewItem;

import java.util.List;

public class ManagementInformationAdapter extends BaseListAdapter<ManagementInformationItem> {

    private View.OnClickListener deleteListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itest007_management_information_item, null);
        }
        // The inflated layout's root must be a SwipeListViewItem, or this cast throws
        // ClassCastException.
        SwipeListViewItem item = (SwipeListViewItem) convertView;

        TextView data = (TextView) convertView.findViewById(R.id.managementData);
        ManagementInformationItem tmp = dataItems.get(position);
        data.setText(tmp.getData());

        ImageButton delete = (ImageButton) convertView.findViewById(R.id.deleteButton);
        // Re-tagged on every bind, because a recycled row may have shown another position before.
        delete.setTag(position);
        // A null listener leaves any listener a recycled button already had.
        if (deleteListener != null) {
            delete.setOnClickListener(deleteListener);
        }

        return convertView;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    @Override
    public void setData(List<ManagementInformationItem> data) {
        // Null leaves the current list untouched.
        if (data != null) {
            dataItems = data;
        }
    }
}
