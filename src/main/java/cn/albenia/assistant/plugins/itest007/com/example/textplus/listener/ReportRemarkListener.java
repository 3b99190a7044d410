/*
 * Edits the remark of a report row. onClick finds the RequestItem by the clicked view's tag and
 * shows a dialog with an EditText prefilled with its detail, and the OK listener writes the text
 * back and resets the adapter to redraw. The item and the editor are held in fields because the
 * dialog callback runs later and reads them there.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.RequestItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.RequestAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ReportListView;

import java.util.List;

public class ReportRemarkListener implements View.OnClickListener{
	private ReportListView listView;
	RequestAdapter adapter;
	private Context mContext;
	
	private EditText inputServer = null;
	RequestItem item = null;
	@Override
	public void onClick(View v) {
		System.out.println("remark success");
		adapter = (RequestAdapter) listView.getAdapter();
		List<RequestItem> dataItems = adapter.getDataItems();
		int id = (Integer) v.getTag();
		item = dataItems.get(id);
		inputServer = new EditText(mContext);
		inputServer.setFocusable(true);
		inputServer.setText(item.getDetail());
		// Input is capped at 10 characters; the negative button has no listener, so cancel just
		// closes the dialog.
		inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("修改备注");
		builder.setView(inputServer);
		builder.setNegativeButton("取消",null);
		builder.setPositiveButton("确定",mOnclickOK);
		builder.show();
	}
	
	private DialogInterface.OnClickListener mOnclickOK = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String inputName = inputServer.getText().toString();
			// An empty field is stored as an empty detail string.
			item.setDetail(inputName);
			listView.setAdapter(adapter);
		}
	};
	 public void setListView(ReportListView listView) {
		 this.listView = listView;
	 }
	 
	public void setContext(Context context) {
		mContext = context;
	}
	public void setView(View v) {
	}

}
