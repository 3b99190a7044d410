/*
 * Shows the details of one saved test report, a log file whose lines each hold JSON. It also lets
 * the user upload the report, delete it, or open or remove the app's project binding. init wires
 * the views and an upload listener, and onStart calls setInfo. setInfo either reads the file's
 * base info and shows it, or, for a resumed upload, goes to pointUploadInfo. pointUploadInfo waits
 * for the file to vanish and then points logFilePath at the renamed "_uid" copy. logFilePath is
 * shared state that change() and the waiting thread both rewrite, so every display method reads
 * whichever path is current.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureReport;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.dialog.CustomDialog;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.listener.CopyOfReportUploadListener;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.myInterface.ChangeFileName;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener ,ChangeFileName{

	private RelativeLayout back_btn;
	private Button upload_btn;

	private String logFilePath;
	private String packageNamestr;

	private ImageView app_logo;
	private TextView app_name;
	private TextView version;
	private TextView packageName;
	private TextView time_take;
	private TextView size;
	private TextView datatime;
	private TextView delete;
	private SharedPreferences sharedPreferences;
	//是否是断点续传进入此页面
	private boolean isPointUpload;
	private TextView tv_uploaded;
	/**
	 * Filled in by getTimeTake and read straight after by setInfo; if getTimeTake fails, the
	 * values from the previous run (initially 0) are shown.
	 */
	private long hour = 0;
	private long minuter = 0;
	private long second = 0;

	@Override
	protected void init() {
		back_btn = (RelativeLayout) findViewById(R.id.report_detail_back);
		back_btn.setOnClickListener(this);

		logFilePath = getIntent().getStringExtra("LogFilename");
		isPointUpload=getIntent().getBooleanExtra("LogFilePointUpload", false);

		app_logo=(ImageView) findViewById(R.id.app_logo);
		app_name=(TextView) findViewById(R.id.app_name);
		version=(TextView) findViewById(R.id.version);
		packageName=(TextView) findViewById(R.id.packageName);
		time_take=(TextView) findViewById(R.id.time_take);
		size=(TextView) findViewById(R.id.size);
		datatime=(TextView) findViewById(R.id.datatime);
		delete=(TextView) findViewById(R.id.delete);

		upload_btn = (Button) findViewById(R.id.upload_btn);
		tv_uploaded=(TextView) findViewById(R.id.tv_uploaded);
		upload_btn.setOnClickListener(this);

		// The upload listener gets the file path, the delete view and this activity as its
		// ChangeFileName callback, so a rename after upload comes back through change().
		CopyOfReportUploadListener upload_btnListener = new CopyOfReportUploadListener();
		upload_btnListener
				.setStrFullPathname(logFilePath);
		upload_btnListener
				.setDeleteButton(delete);
		upload_btnListener.setChangeFileName(this);//加入文件名改变监听
		upload_btnListener.setContext(this);
		// This replaces the earlier setOnClickListener(this), so upload clicks go to the listener
		// and never reach onClick.
		upload_btn.setOnClickListener(upload_btnListener);

		delete.setOnClickListener(this);
		findViewById(R.id.project).setOnClickListener(this);
		findViewById(R.id.project).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				DeleteProjectDialog();
				return true;
			}
		});

		sharedPreferences = getSharedPreferences("projects", MODE_PRIVATE);
		
		super.init();
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.itest007_report_detail);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.report_detail_back:
			back();
			break;
		case R.id.delete:
			DeleteDialog();
			break;
		case R.id.project:
			setProject();
			break;
		}
	}

	/**
	 * Removes both binding keys built from the user id plus packageNamestr, then redraws.
	 * packageNamestr is only set once setInfo has parsed the report.
	 */
	public void deleteProjectSet(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(User_message.getUid()+packageNamestr+"_appkey"); // 与绑定时的键一致
		editor.remove(User_message.getUid()+packageNamestr+"_name");
		editor.commit();
		setInfo(false);
	}

	public void setProject(){
		Intent intent = new Intent(ReportDetailActivity.this,ProjectSettingActivity.class);
		intent.putExtra("packageName", packageNamestr);
		startActivity(intent);
	}

	public void back() {
		finish();
	}

	@Override
	protected void onStart() {
		// Runs on every return to the page, so an edited binding or a renamed file shows up
		// without recreating the activity.
		setInfo(isPointUpload);
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Persists shared settings when the page is torn down.
		PublicData.SaveSettings(this);
		super.onDestroy();
	}

	/**
	 * 断点续传完毕后更新UI
	 */
	private void pointUploadInfo(){
		File file = new File(logFilePath);
		if (!file.exists()) {

			// The uploaded copy gets "_" plus the uid before the extension: "dir/log.txt" becomes
			// "dir/log_<uid>.txt". The dot is searched in the whole path.
			String fileName = logFilePath;
			int nIndex = fileName.lastIndexOf(".");
			String strPreFileExtention = fileName.substring(0, nIndex);
			String strPostFileExtention = fileName.substring(nIndex);
			String newFileName = strPreFileExtention + "_" + PublicData.uid + strPostFileExtention;

			logFilePath = newFileName;
			isPointUpload = false; // 已上传完，再回到此页面时不再等待
			setInfo(false);
		}else {
			setInfo(false);
			upload_btn.setText(getResources().getString(R.string.itest007_report_uploading));
			upload_btn.setEnabled(false);
			// A background thread polls every 500 ms until the file at the path captured here is
			// gone, then hops to the UI thread to switch to the renamed file and redraw.
			Thread thread=new Thread(){
				public void run() {
					
					//等待上传完成后文件被移除
					File f = new File(logFilePath);
					while(f.exists()){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							String fileName = logFilePath;
							int nIndex = fileName.lastIndexOf(".");
							String strPreFileExtention = fileName.substring(0, nIndex);
							String strPostFileExtention = fileName.substring(nIndex);
							String newFileName = strPreFileExtention + "_" + PublicData.uid + strPostFileExtention;
							
							logFilePath = newFileName;
							isPointUpload = false;
							setInfo(false);
						}
					});
				}
			};
			thread.start();
		}
	}


	/**
	 * 刷新UI
	 */
	public void setInfo(boolean isPointUpload){

		if (isPointUpload) {
			pointUploadInfo();

		}else{
			
			String jsonString = readFile(logFilePath);
			// A missing or unreadable file counts as too short. The user is told, the test timer
			// count is reduced and the page closes.
			if (jsonString == null) {
				Toast.makeText(this, getResources().getString(R.string.itest007_to_short_tip), Toast.LENGTH_SHORT).show();
				ConfigureReport configureReport=ConfigureReport.GettInstance();
				configureReport.subTestTimer();
				finish();
			}else {
				System.out.println("=-==============");
				System.out.println(jsonString);

				long sizeKb = new File(logFilePath).length() / 1024;

				try {
					JSONObject js = new JSONObject(jsonString);
					JSONArray jsonArray = js.getJSONArray("uploaddata");
					// Base info sits in element 1 of the "uploaddata" array. Element 0 is not used
					// here.
					JSONObject uploaddata = (JSONObject) jsonArray.get(1);
					JSONObject baseinfo = uploaddata.getJSONObject("baseinfo");
					String packageName = baseinfo.getString("PackageName");
					packageNamestr = packageName;
					String version = baseinfo.getString("Version");
					String appName=baseinfo.getString("AppName");

					app_name.setText(appName);
					datatime.setText(getDataTime());
					this.packageName.setText(packageName);
					size.setText(new File(logFilePath).length()/1024+"KB");
					this.version.setText(version);
					// Must run before the branch below, which reads the hour, minuter and second
					// fields it sets.
					getTimeTake();

					if (hour==0) {
						if (minuter==0) {
							time_take.setText(String.format(getResources().getString(R.string.itest007_report_time_take_second), second));
						}else {
							time_take.setText(String.format(getResources().getString(R.string.itest007_report_time_take_minuter), minuter,second));
						}
					}else {
						time_take.setText(String.format(getResources().getString(R.string.itest007_report_time_take_hour), hour,minuter,second));
					}

					// A file name with exactly one underscore is treated as already uploaded,
					// which matches the single "_uid" suffix added after upload.
					if (new File(logFilePath).getName().split("_").length==2) {
						upload_btn.setText(getResources().getString(R.string.itest007_report_upload_finished));
						upload_btn.setEnabled(false);
					}

					// If the package is not installed, the icon is left as is and the exception is
					// only printed.
					app_logo.setImageDrawable(this.getPackageManager().getApplicationIcon(packageName));

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}}
		}
	}

	/**
	 * Joins all lines with no separator between them. Returns null when the file cannot be opened
	 * or read.
	 */
	public String readFile(String logFilePath) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(logFilePath));

			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (FileNotFoundException e) {
			// File not found
			e.printStackTrace();
		} catch (IOException e) {
			// I/O
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
		}
		return null;
	}

	//删除报告
	public void DeleteDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.itest007_report_delete_tip));
		builder.setTitle(getResources().getString(R.string.itest007_report_delete));
		builder.setPositiveButton(getResources().getString(R.string.itest007_affirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(logFilePath);
						f.delete();
						dialog.dismiss();
						finish();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.itest007_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	//删除项目绑定
	public void DeleteProjectDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("删除该应用与项目的绑定");
		builder.setTitle("删除绑定");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteProjectSet();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	//获取测试时间
	public String getDataTime(){
		// Takes the part of the file name after the first "-" and before the next "_". It expects
		// a 14-digit stamp yyyyMMddHHmmss and reformats it as "yyyy-MM-dd HH:mm:ss".
		String time=new File(logFilePath).getName().split("-")[1].split("_")[0];
		String data=time.substring(0, 4)+"-"+
				time.substring(4, 6)+'-'+
				time.substring(6, 8)+' '+
				time.substring(8, 10)+':'+
				time.substring(10, 12)+':'+
				time.substring(12, 14);
		return data;
	}

	/**
	 * 获取测试时长
	 */
	public String getTimeTake(){
		String fileName = logFilePath;
		File f = new File(fileName);
		FileReader fr = null;
		BufferedReader br=null;
		String line,first_date = null,last_data = null;
		try {
			fr = new FileReader(f);
			br=new BufferedReader(fr);
			int i=0;
			while((line=br.readLine())!= null)
			{
				if(i==1)first_date=line;
				last_data=line;
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(fr != null)fr.close();
				if(br != null)br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A file with only the base-info line has no samples to time, so the page closes.
		if (first_date == null) { // 只有基本信息，没有数据
			finish();
			return null;
		}
		try{

			JSONObject first_obj=getDatalist(first_date).getJSONObject(0);
			String time1=getDatalist(first_date).getJSONObject(0).getString("Time");
			// The duration runs from the first entry's "Time" in the first data line to the last
			// entry's "Time" in the final data line.
			String time2=getDatalist(last_data).getJSONObject(getDatalist(last_data).length()-1).getString("Time");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date timeStart = formatter.parse(time1);
			Date timerend = formatter.parse(time2);
			long interval = timerend.getTime()-timeStart.getTime();
			// Example: an interval of 3,725,000 ms gives 1 hour. The remainder mod 3,600,000 is
			// 125,000, which gives 2 minutes, and 3,725,000 mod 60,000 is 5,000, which gives 5
			// seconds.
			long interval_min = (interval%(3600*1000));
			long interval_second = (interval%(60*1000));
			String time_take=interval/(3600*1000)+"小时"+interval_min/(60*1000)+"分钟"+interval_second/1000+"秒";
			hour=interval/(3600*1000);
			minuter=interval_min/(60*1000);
			second=interval_second/1000;
			return time_take;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Parses one line and returns the "datalist" array from element 1 of "uploaddata", or null if
	 * any step fails. A null line only schedules finish() and parsing still goes on.
	 */
	public JSONArray getDatalist(String json){
		if (json==null) {
			ReportDetailActivity.this.finish();
		}
		JSONArray jsonArray = null;
		try {
			JSONObject js = new JSONObject(json);
			JSONArray jsonArray1 = js.getJSONArray("uploaddata");
			JSONObject uploaddata = (JSONObject) jsonArray1.get(1);
			jsonArray = uploaddata.getJSONArray("datalist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}


	public void onResume() {
		super.onResume();
		// Pairs with onPause to report this page's session to the analytics agent.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Called by the upload listener through ChangeFileName when the report file is renamed, so
	 * later reads and deletes use the new name.
	 */
	public void change(String newFileName) {
		logFilePath = newFileName;
	}
}
