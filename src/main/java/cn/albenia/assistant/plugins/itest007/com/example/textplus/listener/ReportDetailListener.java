/*
 * Opens ReportDetailActivity for the row whose index is in the clicked view's tag, passing that
 * item's file path, time and date as the extras "LogFilename", "time" and "data". It then calls
 * UploadHotsData on the static MainActivity instance. setListView and setActivity must be called
 * before any click.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.RequestItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportDetailActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.RequestAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ReportListView;

import java.util.List;

public class ReportDetailListener extends Handler implements View.OnClickListener{
	
		List<RequestItem> dataItems; 
		private ReportListView listView;
		RequestAdapter adapter;
		private Context context;
		
		 @Override
		public void onClick(View v) {
			 System.out.println("detail");
			 adapter = (RequestAdapter) listView.getAdapter();
			 dataItems = adapter.getDataItems();
			 // The tag is unboxed three times; it must be an Integer within the adapter list's
			 // range, or the lookups throw.
			 String strFullPathName = dataItems.get((Integer)v.getTag()).getStrFullPathname();
			 String time_long = dataItems.get((Integer)v.getTag()).getTime();
			 String dataTime = dataItems.get((Integer)v.getTag()).getDate();
			 Intent intent = new Intent(context,ReportDetailActivity.class);
			 intent.putExtra("LogFilename", strFullPathName);
			 intent.putExtra("time", time_long);
			 intent.putExtra("data", dataTime);
			 context.startActivity(intent);
			 MainActivity.m_mainActivity.UploadHotsData();
		}
		 public void setListView(ReportListView listView) {
			 this.listView = listView;
		 }
		 public void setActivity(Context context){
			 this.context = context;
		 }
}
