/*
 * Uploads one report file when its button is clicked. onClick disables the delete control, builds
 * a result handler and calls OnClickUpload, which starts a thread that calls
 * DataProcessingCenter.uploadPerfDataFromFile and posts back a result code. The handler re-enables
 * delete, relabels and disables the button, renames the file through ChangeFileName on success and
 * refreshes ReportActivity's list. setStrFullPathname, setContext, setDeleteButton and
 * setChangeFileName must be called before the first click.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.RequestItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.RequestAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ReportListView;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.myInterface.ChangeFileName;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataProcessingCenter;

import java.util.List;

public class CopyOfReportUploadListener extends Handler implements View.OnClickListener {
	List<RequestItem> dataItems; 
	private ReportListView listView;
	private TextView delete;
	RequestAdapter adapter;
	Button button;
	private Context mContext;
	private Handler handler;
	private int MSG;
	
	 @Override
	public void onClick(View v) {
		 // The listener's hashCode is the message code, so the handler accepts only messages
		 // tagged with it.
		 MSG = hashCode();
		 button = (Button) v;
		 delete.setEnabled(false);
		 System.out.println("uploadSession");
		 // The handler is created during the click on the UI thread, so handleMessage runs there
		 // and may touch views.
		 handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG){
					delete.setEnabled(true);
					int result = msg.arg1;
					if(result == 1)
					{
						System.out.println("上传成功");
						changeFileName.change(strFullPathname);
						button.setText(mContext.getResources().getString(R.string.itest007_report_upload_finished));
						button.setEnabled(false);
						deleteHandle();
					}else{
						System.out.println("上传失败");
						button.setText(mContext.getResources().getString(R.string.itest007_report_upload_failed));
						button.setEnabled(false);
						deleteHandle();
					}
					if(ReportActivity.mreportActivity != null)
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
	String strFullPathname;
	public void setStrFullPathname(String str){
		strFullPathname = str;
	}
	private ChangeFileName changeFileName;
	public void setChangeFileName(ChangeFileName changeFileName){
		this.changeFileName = changeFileName;
	}
	public void setDeleteButton(TextView btn){
		this.delete = btn;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	private void OnClickUpload()
	{ 
		boolean bSuccessUpload = false;
		if(false == bSuccessUpload){  
			Thread m_uploadThread = new Thread(){
				public void run(){
					String newFileName = DataProcessingCenter.uploadPerfDataFromFile(strFullPathname,false);
					Message msg = new Message();
					msg.what = MSG;
					// The upload returns null for code 2, a different path for code 1 (which also
					// replaces strFullPathname), or the same path for code 0; only 1 counts as
					// success.
					if(newFileName == null){
						msg.arg1 = 2;
					}else{
						if(!newFileName.equals(strFullPathname)){
							msg.arg1 = 1;
							strFullPathname = newFileName;
						}else{
							msg.arg1 = 0;
						}
					}
					// The field is read when the upload finishes, so if deleteHandle has already
					// cleared it, the result is only logged.
					if(handler !=  null){
						handler.sendMessage(msg);
					}else{
						System.out.println("null");
					}
				}
			};
			button.setText(mContext.getResources().getString(R.string.itest007_report_uploading));
			button.setEnabled(true);
			m_uploadThread.start();
			
		}
	 	Log.i("lbg", "exit OnClickUpload()");
	}
}
