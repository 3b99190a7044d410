/*
 * Drives an upload button in the report list. onClick stores the clicked Button and the
 * RequestItem at its tag index, builds a handler, and calls OnClickUpload, which labels the button
 * as uploading and starts a thread. The handler acts only on messages whose what equals this
 * listener's hashCode. An arg1 of 1 marks the item uploaded and any other value marks it not
 * uploaded; either way the handler field is cleared and ReportActivity's list is refreshed.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.listener;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.RequestItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.RequestAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ReportListView;

import java.util.List;

public class ReportUploadListener extends Handler implements View.OnClickListener {
	List<RequestItem> dataItems; 
	RequestItem item;
	private ReportListView listView;
	RequestAdapter adapter;
	Button button;
	private Handler handler;
	private int MSG;
	
	 @Override
	public void onClick(View v) {
		 MSG = hashCode();
		 button = (Button) v;
		 System.out.println("uploadSession");
		 adapter = (RequestAdapter) listView.getAdapter();
		 dataItems = adapter.getDataItems();
		 item = dataItems.get((Integer)v.getTag());
		 handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG){
					int result = msg.arg1;
					if(result == 1)
					{
						System.out.println("上传成功");
						item.setbUploaded(true);
						button.setText("已上传");
						deleteHandle();
					}else{
						System.out.println("上传失败");
						item.setbUploaded(false);
						button.setText("上传");
						deleteHandle();
					}
					// ReportActivity.mreportActivity is dereferenced directly, so it must be set
					// whenever a result arrives.
					ReportActivity.mreportActivity.UpdateListView();
				}
				super.handleMessage(msg);
			}
		 };
		 OnClickUpload();
	}
	private void deleteHandle() {
		handler = null;
	} 
	public void setListView(ReportListView listView) {
		this.listView = listView;
	}

	private void OnClickUpload()
	{
		boolean bSuccessUpload = false;
		if(false == bSuccessUpload){
			Thread m_uploadThread = new Thread(){
				public void run(){
				}
			};
			button.setText("上传中");
			m_uploadThread.start();
			item.setDetail(item.getDetail());
			
		}
	 Log.i("lbg", "exit OnClickUpload()");
	}
}
