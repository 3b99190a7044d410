/*
 * Shows recorded test reports as rows, each with an app logo, a size or remark, the test date, a
 * duration and upload, remarks and delete buttons. setContext must run before setData and getView,
 * since both reach resources or processes through mContext. setData takes the list, reads the
 * running processes once and hands that process list to every RequestItem. getView then reads each
 * item's state to pick its labels and button styles. Every button and the scroll view are tagged
 * with the row position, so the shared listeners can find the item.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.RequestItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseListAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ReportListViewItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.SecondScrollView;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.listener.ReportRemarkListener;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.ProcessInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import com.xsj.crasheye.Crasheye;

import java.util.ArrayList;
import java.util.List;

public class RequestAdapter extends BaseListAdapter<RequestItem> {

    /**
     * Running processes read in the latest setData call, shared by every item.
     */
    List<Programe> procList;
    private View.OnClickListener remarksListener;
    /**
     * Held from setUploadListener; in getView the upload button is given detailListener.
     */
    private View.OnClickListener uploadListener;
    private View.OnClickListener detailListener;
    private Context mContext;
    private View.OnClickListener deleteListener;

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // On first use the row is inflated and its child views are looked up once into a
        // ViewHolder, which is kept in the row's tag; recycled rows reuse it and skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itest007_report_item, null);
            viewHolder = new ViewHolder();
            // secondView and secondScrollView both resolve R.id.SecondScroll, so they refer to the
            // same view.
            viewHolder.secondView = (SecondScrollView) convertView.findViewById(R.id.SecondScroll);
            viewHolder.uploadButton = (Button) convertView.findViewById(R.id.upload_botton);
            viewHolder.remarksButton = (Button) convertView.findViewById(R.id.remarks_button);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.app_logo);
            viewHolder.length = (TextView) convertView.findViewById(R.id.length);
            viewHolder.time_long = (TextView) convertView.findViewById(R.id.time_long);
            viewHolder.test_date = (TextView) convertView.findViewById(R.id.test_date);
            viewHolder.secondScrollView = (SecondScrollView) convertView.findViewById(R.id.SecondScroll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows must carry the current position
        viewHolder.uploadButton.setTag(position);
        viewHolder.remarksButton.setTag(position);
        viewHolder.deleteButton.setTag(position);

        // The row root must be a ReportListViewItem; it is linked to its inner scroll view on
        // every bind.
        ReportListViewItem oneItem = (ReportListViewItem) convertView;
        oneItem.setSecond(viewHolder.secondView);

        viewHolder.secondScrollView.setTag(position);

        if (detailListener != null) {
            viewHolder.uploadButton.setOnClickListener(detailListener);
        }
        if (remarksListener != null) {
            viewHolder.remarksButton.setOnClickListener(remarksListener);
            // The remarks listener must be a ReportRemarkListener or this cast fails; it receives
            // the adapter's context each time a row binds.
            ReportRemarkListener tmpRemarksListener = (ReportRemarkListener) remarksListener;
            tmpRemarksListener.setContext(mContext);
        }
        if (deleteListener != null) {
            viewHolder.deleteButton.setOnClickListener(deleteListener);
        }
        RequestItem item = dataItems.get(position);

        // Uploaded reports get a disabled, grey-bordered button with the uploaded label; others
        // get an enabled black one. Both branches set every property, because a recycled row may
        // still carry the other state.
        if (item.isbUploaded()) {
            viewHolder.uploadButton.setText(mContext.getResources().getString(R.string
                    .itest007_has_upload));
            viewHolder.uploadButton.setEnabled(false);
            viewHolder.uploadButton.setTextColor(mContext.getResources().getColor(R.color.itest007_gray));
            viewHolder.uploadButton.setBackgroundResource(R.drawable.itest007_ahape_grey_border);
        } else {
            viewHolder.uploadButton.setText(mContext.getResources().getString(R.string
                    .itest007_upload));
            viewHolder.uploadButton.setEnabled(true);
            viewHolder.uploadButton.setTextColor(mContext.getResources().getColor(R.color.itest007_black));
            viewHolder.uploadButton.setBackgroundResource(R.drawable.itest007_ahape_black_border);
        }

        Drawable logo = item.getLog();

        // With no logo, a recycled ImageView keeps the previous row's picture.
        if (logo != null) {
            viewHolder.logo.setImageDrawable(logo);
        }

        Log.d("item", item.toString());

        // Size is shown only for reports not yet uploaded whose detail is the literal 备注 or empty.
        // Uploaded reports show their UID and detail, and the rest show the detail as a remark.
        // E.g. detail "" and not uploaded gives the size text filled with getFileLen().
        if ((item.getStrDetail().equals("备注") && !item.isbUploaded()) || (item.getStrDetail().equals("") && !item.isbUploaded())) {
            viewHolder.length.setText(String.format(mContext.getResources().getString(R.string.itest007_report_size), item.getFileLen()));
        } else if (item.isbUploaded()) {
            viewHolder.length.setText(String.format(mContext.getResources().getString(R.string.itest007_report_remark_isuploaded), item.getnUID(), item.getStrDetail()));
        } else {
            viewHolder.length.setText(String.format(mContext.getResources().getString(R.string.itest007_report_remark), item.getStrDetail()));
        }

        viewHolder.test_date.setText(String.format(mContext.getResources().getString(R.string.itest007_report_data), item.getDate()));

        // The largest nonzero unit picks the format: 0h 0m 42s shows seconds only, 0h 5m 3s shows
        // minutes and seconds, and 1h 0m 2s shows all three.
        if (item.getHour() == 0) {
            if (item.getMinute() == 0) {
                viewHolder.time_long.setText(String.format(mContext.getResources().getString(R.string.itest007_report_time_second), item.getSecond()));
            } else {
                viewHolder.time_long.setText(String.format(mContext.getResources().getString(R.string.itest007_report_time_minuter), item.getMinute(), item.getSecond()));
            }
        } else {
            viewHolder.time_long.setText(String.format(mContext.getResources().getString(R.string.itest007_report_time_hour), item.getHour(), item.getMinute(), item.getSecond()));
        }

        return convertView;
    }

    public void setDetailListener(View.OnClickListener listener) {
        detailListener = listener;
    }

    public void setUploadListener(View.OnClickListener listener) {
        uploadListener = listener;
    }

    public void setRemarksListener(View.OnClickListener listener) {
        remarksListener = listener;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public List<RequestItem> getDataItems() {
        return dataItems;
    }

    @Override
    public void setData(List<RequestItem> data) {
        // A null list is noted to Crasheye as extra data and replaced by an empty list, so the
        // list shows no rows instead of failing later.
        if (data == null) {
            Crasheye.addExtraData("adapter setData data is null", "true");
            data = new ArrayList<RequestItem>(); // 没有数据时显示空列表
        }
        dataItems = data;
        // Processes are read through mContext once per setData call, so setContext must have been
        // called first.
        ProcessInfo procInfo = new ProcessInfo();
        procList = procInfo.getRunningProcess(mContext);
        for (RequestItem item : dataItems) {
            item.setAllPrograme(procList);
            // Each item's getLog runs here, before any row is bound.
            item.getLog();
        }
    }

    /**
     * Caches one row's child views so rebinding a recycled row skips repeated lookups.
     */
    public class ViewHolder {
        public SecondScrollView secondView;
        public ImageView logo;
        public TextView length;
        public TextView time_long;
        public TextView test_date;
        public Button uploadButton;
        public Button remarksButton;
        public Button deleteButton;
        public SecondScrollView secondScrollView;
    }
}
