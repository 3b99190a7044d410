/*
 * Records each run of the monitored app as a timestamped JSON entry and keeps the list in
 * SharedPreferences so it survives restarts. The constructor loads the stored list and builds the
 * phone, app and version labels. add appends an entry and saves the list. Upload sends all entries
 * on a background thread and, if the server returns zero, clears both the stored and the in-memory
 * list.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHots {
	
	private static final String APP_HOT_DATA = "AppHotData";
	private static final String DEFAULT_JSON_DATA = "";
	private static final String KEY_APPHOTS = "AppHotsData";
	/**
	 * A single preferences file, named by KEY_APPHOTS, holds the whole list as a JSON string under
	 * APP_HOT_DATA.
	 */
	private SharedPreferences mPreferences;
	
	private JSONArray mJsonArray = null;
	
	private Thread mThread = null;
	
	private JSONObject mHotsJson = null;
	private String mPhoneID = null;
	
	private String mAppInfo = null;
	private String mAppVersion = null;
	
	public AppHots(Context context)
	{
		mPreferences = context.getApplicationContext().getSharedPreferences(KEY_APPHOTS, Context.MODE_PRIVATE);
		LoadHotData();
		
		String appName = context.getString(R.string.itest007_app_name);
		mPhoneID = PublicData.getPhoneID(context);
		// Produces a label like "package(app name)". The version below is
		// "versionName(versionCode)", or "unkown" if the package lookup fails.
		mAppInfo = context.getApplicationInfo().packageName+"("+appName+")";
		
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);
			mAppVersion = pinfo.versionName+"("+pinfo.versionCode+")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mAppVersion = "unkown";
		}
		
		Log.i("lbg", "ok");
	}
	
	/**
	 * Returns true only when a non-empty stored string parses. Empty or unparseable data leaves a
	 * fresh empty array, so mJsonArray is never null after construction.
	 */
	private boolean LoadHotData()
	{
		String mData = mPreferences.getString(APP_HOT_DATA, DEFAULT_JSON_DATA);
		if(mData.length()>0){
			try {
				mJsonArray = new JSONArray(mData);
				Log.i("lbg", "hots:"+mJsonArray.toString());
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				mJsonArray = new JSONArray();
			}
		}else{
			mJsonArray = new JSONArray();
		}
		return false;
	}
	
	private static String getCurLocalTime()
	{
		// A new formatter is created on each call, so no instance is shared between threads; the
		// time is in the device's default zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		
		return formatter.format(curDate);
	}
	
	public void add()
	{
		JSONObject jso = new JSONObject();
		try {
			jso.put("PackageName", PublicData.m_appInfo.getPackageName());
			jso.put("AppName", PublicData.m_appInfo.getProcessName());
			jso.put("RunTime", getCurLocalTime());
			mJsonArray.put(jso);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Rewrites the full array each time rather than appending a single entry.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(APP_HOT_DATA, mJsonArray.toString());
		editor.commit();
	}
	
	private void CleanHots()
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.clear();
		editor.commit();
		mJsonArray = new JSONArray();
	}
	
	private boolean UploadHots()
	{
		// Any response that is not JSON with an integer "return" field ends in false, and the data
		// is kept for a later Upload.
		String strReturn = KHttp.SendRequest(PublicData.UPDATE_HOTS_URL, mHotsJson.toString());
		try {
			JSONObject jsonData = new JSONObject(strReturn);
			int nReturn = jsonData.getInt("return");
			if(nReturn==0)
			{
				CleanHots();
				return true;
			}
			else
			{
				Log.e("lbg", "UploadHots return:"+strReturn);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void Upload() {
		// Returns when a thread is still running or the list is empty; mThread stops a second
		// upload from starting before the first one ends. The thread clears mThread when it
		// finishes.
		if(mThread!=null || mJsonArray.length()<1)
			return;
		
		mHotsJson = new JSONObject();
		try {
			mHotsJson.put("data", mJsonArray);
			mHotsJson.put("PhoneID", mPhoneID);
			mHotsJson.put("RunApp", mAppInfo);
			mHotsJson.put("AppVersion", mAppVersion);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		mThread = new Thread()
		{
			public void run()
			{
				UploadHots();
				mThread = null;
			}
		};
		
		mThread.start();
		
	}
}
