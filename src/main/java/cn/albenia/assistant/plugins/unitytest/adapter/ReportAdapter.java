/*
 * Binds a list of ReportBean records to list rows, showing each report's name, version, time, test
 * mode and app icon, then either its details or a delete countdown, plus an upload progress bar.
 * Callers must call setData and setContext before the list asks for rows, because getCount reads
 * the list and getView reads the context. Rows are recycled through a ViewHolder kept in the row's
 * tag, so each bind sets text and visibility explicitly rather than trusting what a reused row
 * last showed.
 */
package cn.albenia.assistant.plugins.unitytest.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.albenia.assistant.plugins.unitytest.R;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UploadTask;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolBaseInfo;
import cn.albenia.assistant.plugins.unitytest.data.ReportBean;

import java.util.List;

public class ReportAdapter extends BaseAdapter implements View.OnLongClickListener {
	private List<ReportBean> list;
	private Context mContext;

	public void setData(List<ReportBean> list) {
		this.list = list;
	}

	public List<ReportBean> getData() {
		return list;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The list field starts out null, so this throws if setData has not been called yet.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// With no recycled row, a new row is inflated and its child views are looked up once and
		// cached in a ViewHolder; a reused row gets that holder back from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating without a parent means the layout params on the XML root are not applied.
			convertView = inflater.inflate(R.layout.unitytest_report_item, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.name_textview);
			holder.versionTextView = (TextView) convertView
					.findViewById(R.id.version_textview);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.icon_imageview);
			holder.reportMode = (TextView) convertView
					.findViewById(R.id.report_mode);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			holder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.delete_layout);
			holder.deleteLayout.setTag(position);
			holder.deleteCountdown = (TextView) convertView
					.findViewById(R.id.second);
			holder.detailLayout = (LinearLayout) convertView
					.findViewById(R.id.detail_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReportBean bean = list.get(position);
		holder.nameTextView.setText(bean.getName());
		holder.versionTextView.setText(bean.getVersion());

		holder.timeTextView.setText(bean.getTakeTime());

		// The value is cast to int before integer division by 10, so a delete progress of 57 shows
		// a countdown of 5.
		holder.deleteCountdown
				.setText(String.format(mContext
						.getString(R.string.delete_countdown), (int) bean
						.getDeleteProgress() / 10));
		// mode 1: mono test, mode 2: base test
		if (bean.getMode() == ToolBaseInfo.TYPE_MONO) {
			holder.reportMode.setText(mContext
					.getString(R.string.unitytest_mono_test));
		} else if (bean.getMode() == ToolBaseInfo.TYPE_BASE_PERFORMANCE) {
			holder.reportMode.setText(mContext
					.getString(R.string.unitytest_base_test));
		} else {
			// Clearing the label for any other mode stops a recycled row from keeping the previous
			// bean's mode text.
			holder.reportMode.setText("");
		}
		// The upload block below runs after this, so an uploaded or uploading bean gets its
		// progress bar shown again even while deleting.
		if (bean.isDeleting()) {
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);

		} else {
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.deleteLayout.setVisibility(View.GONE);
		}
		// Uploaded is checked before uploading, so a bean with both flags shows a full bar with
		// the finished drawable.
		if (bean.isUploaded()) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(UploadTask.PROGRESS_MAX);
			holder.progressBar.setProgressDrawable(mContext.getResources()
					.getDrawable(R.drawable.upload_finished_progressbar));

		} else if (bean.isUploading()) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgressDrawable(mContext.getResources()
					.getDrawable(R.drawable.upload_progressbar));

			int progress = (int) bean.getUploadProgress();
			// Values up to PROGRESS_MAX are drawn, and exactly PROGRESS_MAX switches to the
			// finished drawable. Values above it are not drawn, and only PROGRESS_ERROR swaps in
			// the failed drawable, so any other high value leaves the bar's previous progress
			// showing.
			if (progress <= UploadTask.PROGRESS_MAX) {
				holder.progressBar.setProgress((int) bean.getUploadProgress());
				if (progress == UploadTask.PROGRESS_MAX) {
					holder.progressBar.setProgressDrawable(mContext
							.getResources().getDrawable(
									R.drawable.upload_finished_progressbar));
				}
			} else {
				if (progress == UploadTask.PROGRESS_ERROR) {
					holder.progressBar.setProgressDrawable(mContext
							.getResources().getDrawable(
									R.drawable.upload_failed_progressbar));
				}
			}

		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
		try {
			// getApplicationIcon throws NameNotFoundException when the package is not installed;
			// the icon is then cleared so a reused row does not show another app's icon.
			holder.iconImageView.setImageDrawable(mContext.getPackageManager()
					.getApplicationIcon(bean.getPackagename()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			holder.iconImageView.setImageDrawable(null);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView nameTextView;
		public TextView versionTextView;
		public TextView timeTextView;
		public TextView reportMode;
		public ImageView iconImageView;
		public ProgressBar progressBar;
		public LinearLayout deleteLayout;
		public TextView deleteCountdown;
		public LinearLayout detailLayout;
	}

	@Override
	public boolean onLongClick(View view) {

		// Returning true reports the long click as consumed, so no further long-click handling
		// follows.
		return true;
	}

}
