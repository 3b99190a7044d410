/*
 * Shows the chosen test programs as tiles, followed by one extra add tile. setData appends a
 * sentinel item with id -1 to the given list. getView draws that sentinel with the add icon and
 * label, while other items get their own icon and name. setContext must be called before binding,
 * since the add label comes from mContext's resources.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.AddSoftwareActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.TestProcedureItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseListAdapter;

import java.util.List;

public class TestProcedureAdapter extends BaseListAdapter<TestProcedureItem> {

    private Context mContext;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itest007_test_procedure_item, null);
        }

        TestProcedureItem item = dataItems.get(position);
        // An id of -1 marks the add tile appended by setData.
        if (item.getId() == -1) {
            ImageView logo = (ImageView) convertView.findViewById(R.id.procedure_log);
            logo.setImageResource(R.drawable.itest007_square_add);
            TextView procedure = (TextView) convertView.findViewById(R.id.procedure_name);
            procedure.setText(mContext.getResources().getString(R.string.itest007_add));
        } else {
            // Other items have their id rewritten to the row index on each bind, e.g. the item in
            // row 3 gets id 3.
            item.setId(position);
            ImageView logo = (ImageView) convertView.findViewById(R.id.procedure_log);
            TextView procedure = (TextView) convertView.findViewById(R.id.procedure_name);
            logo.setImageDrawable(item.getIcon());
            procedure.setText(item.getName());
        }
        return convertView;
    }

    @Override
    public void setData(List<TestProcedureItem> data) {
        // A null list, or one holding more than MAX_SOFTWARE items, is ignored and the old data
        // stays. A list of exactly MAX_SOFTWARE items is accepted and grows by one.
        if (data == null || data.size() > AddSoftwareActivity.MAX_SOFTWARE) {
            return;
        } else {
            TestProcedureItem lastItem = new TestProcedureItem(-1, "add");
            // The sentinel is added to the caller's own list, and each call appends another one.
            data.add(lastItem);
            dataItems = data;
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns the live list, including the add sentinel.
     */
    public List getData() {
        return dataItems;
    }
}
