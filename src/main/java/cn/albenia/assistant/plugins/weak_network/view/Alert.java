/*
 * Shows a modal dialog holding a fixed layout and dismisses it when that layout's ok_btn is
 * tapped. create must run before onClick, because onClick uses the dialog that create stores.
 */
package cn.albenia.assistant.plugins.weak_network.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.view.View;

import cn.albenia.assistant.plugins.weak_network.R;

public class Alert implements View.OnClickListener {

	private AlertDialog mAlertDialog;
	
	public void create(@NonNull Activity activity){
		if (activity==null) {
			throw new NullPointerException("activity is not null");
		}
		mAlertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).create();
		mAlertDialog.show();
		// The layout is set after show(), so it replaces the dialog's own content.
		mAlertDialog.setContentView(R.layout.weak_network_hidemodel_alert);
		
		View alertView = mAlertDialog.getWindow().getDecorView();
		View button = alertView.findViewById(R.id.ok_btn);
		button.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		mAlertDialog.dismiss();
		
	}

}
