/*
 * Binds the scan history held by RecodeManager to a list view as a flat sequence of date header
 * rows and record rows. Row count, row type and row text are all asked of the shared RecodeManager
 * by flat position, so the adapter keeps no copy of the data. getView inflates or recycles one of
 * two layouts and fills it. For record rows it also stores the position in a view tag and attaches
 * the click listener given through setItemClickListener. Header dates equal to today or yesterday,
 * computed once at construction, are shown with the today and yesterday string resources instead
 * of the raw date.
 */
package com.uuzuche.lib_zxing.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uuzuche.lib_zxing.R;
import com.uuzuche.lib_zxing.conf.RecodeManager;
import com.uuzuche.lib_zxing.view.MyTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类描述：历史记录Adapter
 */
public class HistoryAdapter extends BaseAdapter implements View.OnClickListener{
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * View type codes; they must stay 0 and 1 because getViewTypeCount returns 2 and the list view
     * expects types from 0 to count minus one.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_ITEM = 1;
    private RecodeManager recodeManager;
    /**
     * Attached only when a record view is first inflated, so recycled views keep the listener they
     * got then; call setItemClickListener before the list is displayed.
     */
    private View.OnClickListener itemClickLIstener;
    /**
     * Same yyyy-MM-dd form RecodeBean uses, so a plain string equality picks out today's and
     * yesterday's groups; fixed when the adapter is created.
     */
    private String today;
    private String yesterday;

    @Override
    public void onClick(View view) {
        // Logs the flat position that getView stored under R.id.position.
        Log.d("historyadapter",""+view.getTag(R.id.position));
    }

    public HistoryAdapter(Context context){
        // Uses the process-wide RecodeManager, so this adapter reads the same groups that
        // addRecode and remove change.
        recodeManager = RecodeManager.getScanResult(context);
        mContext = context;
        inflater=LayoutInflater.from(mContext);
        initDate();
    }

    @Override
    public int getCount() {
        // Includes one header row per date group; for example, groups of 2 and 3 records give 7
        // rows.
        return recodeManager.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole date group containing the position, not the single record string.
        return recodeManager.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (recodeManager.isTitle(position)){
            return TYPE_TITLE;
        }else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list view hand back only a convertView inflated for the same
        // type, which the holder casts in the recycled branch rely on.
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        RecodeHolder recodeHolder;
        DataHolder dataHolder;
        if(convertView==null){
            switch (type){
                case TYPE_TITLE:
                    convertView=inflater.inflate(R.layout.data_item,null);
                    dataHolder = new DataHolder(convertView);
                    String data = recodeManager.getData(position);
                    // Groups dated today or yesterday get a word label; any other group shows its
                    // raw date string.
                    if (data.equals(today)){
                        dataHolder.dataTextView.setText(mContext.getString(R.string.today));
                    }else if (data.equals(yesterday)){
                        dataHolder.dataTextView.setText(mContext.getString(R.string.yesterday));
                    }else {
                        dataHolder.dataTextView.setText(recodeManager.getData(position));
                    }
                    convertView.setTag(R.id.holder,dataHolder);
                    break;
                case TYPE_ITEM:
                    convertView=inflater.inflate(R.layout.recode_item,null);
                    recodeHolder = new RecodeHolder(convertView);
                    recodeHolder.recodeTextView.setMText(recodeManager.getRecode(position));
                    recodeHolder.recodeTextView.setTextColor(mContext.getResources().getColor(R.color.grgray));
                    // Holders are cached under R.id.holder so recycled rows skip findViewById.
                    convertView.setTag(R.id.holder,recodeHolder);
                    // Record rows carry their flat position so a click handler can tell which
                    // record was tapped.
                    convertView.setTag(R.id.position,position);
                    convertView.setOnClickListener(itemClickLIstener);

            }
        }else {
            switch (type){
                case TYPE_TITLE:
                    dataHolder = (DataHolder) convertView.getTag(R.id.holder);
                    String data = recodeManager.getData(position);
                    if (data.equals(today)){
                        dataHolder.dataTextView.setText(mContext.getString(R.string.today));
                    }else if (data.equals(yesterday)){
                        dataHolder.dataTextView.setText(mContext.getString(R.string.yesterday));
                    }else {
                        dataHolder.dataTextView.setText(recodeManager.getData(position));
                    }
                    break;
                case TYPE_ITEM:
                    recodeHolder = (RecodeHolder) convertView.getTag(R.id.holder);
                    recodeHolder.recodeTextView.setMText(recodeManager.getRecode(position));
                    recodeHolder.recodeTextView.setTextColor(mContext.getResources().getColor(R.color.grgray));
                    // Rewritten on every bind because a recycled row may now show a different
                    // record.
                    convertView.setTag(R.id.position,position);
                    break;
            }
        }
        return convertView;
    }
    public void setItemClickListener(View.OnClickListener itemClickListener){
        itemClickLIstener = itemClickListener;
    }
    private void initDate(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        today = sdf.format(new java.util.Date());
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries, so the first day of a month
        // gives the last day of the previous month.
        cal.add(Calendar.DATE, -1);
        Date d = cal.getTime();
        yesterday =sdf.format(d);
    }
    private class RecodeHolder {
        public MyTextView recodeTextView;

        public  RecodeHolder(View view){
            recodeTextView = (MyTextView) view.findViewById(R.id.recode_text_view);
        }
    }

    private class DataHolder {
        public TextView dataTextView;

        public  DataHolder(View view){
            dataTextView = (TextView) view.findViewById(R.id.data_text_view);
        }
    }
}
