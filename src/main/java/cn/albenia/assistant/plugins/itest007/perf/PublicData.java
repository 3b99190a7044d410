/*
 * Keeps the plug-in's settings and shared runtime state in static fields and moves them to and
 * from a private SharedPreferences file named by SETTINGS. LoadSettings reads the stored values
 * and rebuilds the tested-app list and the selected app from the processes running now. It fills
 * m_ddxxInformation only while that list is empty, then regenerates the upload URLs for the chosen
 * server. SaveSettings writes the same fields back, deriving the package-name set from
 * TestingSoftwareList. The URLs depend on isWWW, so OnChangeUploadURL has to run after that flag
 * changes. startTop and stoptop open and close a local socket over which a command is sent.
 */
package cn.albenia.assistant.plugins.itest007.perf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.ProcessInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PublicData {
	/**
	 * The allowed values for m_nUploadType, which is persisted under UPLOAD_TYPE and defaults to
	 * UPLOAD_BY_HAND.
	 */
	public static final int UPLOAD_BY_HAND = 1;
	public static final int UPLOAD_POINT_UPLOAD = 2;
	public static final int UPLOAD_IN_TEST = 3;
	public static final int UPLOAD_AFTER_TEST = 4;

	
	/**
	 * Preference key names; renaming one leaves values saved under the old name unread.
	 */
	private static final String DDXX = "ddxxInformation";
	private static final String DEBUG_SETTING = "DebugSetting";
	private static final String PACKAGE_NAMES = "PackageNames";
	private static final String PACKAGE_NAME = "PackageName";
	private static final String SAMPLE_FILE_PATH = "SampleFilePath";
	private static final String SAMPLE_RATE = "SampleRate";
	private static final String TEST_TIME_LEN = "TestTimeLen";
	private static final String IS_RUN_TEST = "IsRunTest";
	private static final String UPLOAD_TYPE = "UploadType";
	private static final String FINISHTIMER = "finishTimer";
	private static final String REPORTTIMER = "reporttimer";
	private static final String QUALITY = "quality";
	private static final String POINTUPLOAD = "pointUpload";
	private static final String SETTINGS = "Settings";

	private static final String IS_WWW = "UploadWWW";
	
	private static final String SHOW_FLOAT_STOP_BTN = "ShowFloatStopBtn";
	private static final String GET_HEAP_INFO = "GetHeapInfo";
	private static final String GET_FPS_INFO = "GetFpsInfo";
	
	public static final String psFile = "testplus_ps.txt";
	/**
	 * Both paths are computed once, when the class loads, from the external storage directory.
	 */
	public static final String psPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	
	public static final String topFile = "testplus_top.txt";
	public static final String topPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	
	/**
	 * getSvrIP picks WWW_SERVER when this is true and LAN_SERVER otherwise.
	 */
	public static boolean isWWW = true;
	/**
	 * Assigned on startTop's background thread and closed by stoptop.
	 */
	private static Socket socket = null;
	private static DataOutputStream out = null;

	public static boolean isUsingKsp = false;
	
	public static boolean threadStart = false;
	public static String current_report_filepath;
	
	// 外网与内网服务器地址
	public static String WWW_SERVER = "www-server.example";
	public static String LAN_SERVER = "lan-server.example";

	private static final String getSvrIP() {
		return isWWW ? WWW_SERVER : LAN_SERVER;
	}
	
	public static Programe m_appInfo = null;
	public static int m_nRate = 1000;
	public static String m_strSampleFilePath = null;
	public static String RootCommand;
	public static boolean m_bRoot = false;
	// 当界面被销毁后，是否还在测试
	public static boolean m_bRunTest = false;
	// 上传类型，有手动上传和自动上传之分
	public static int m_nUploadType = UPLOAD_BY_HAND;
	// PackageName set.
	private static Set<String> m_appInfoSet = new HashSet<String>();
	// ddxxInformation.
	public static List<String> m_ddxxInformation = new ArrayList<String>();
	// Finish test timer
	public static int m_finishTestTimer = 0;
	public static int m_reportTimer = 0;
	public static int PicQuality;
	// 上传到web的URL
	public static String UPLOAD_URL = String.format("http://%s/mobile/writemysqldb.php", getSvrIP());
	
	public static boolean httpService;


	public static String uid;
	public static String UPDATE_NOTE_URL = String.format(
			"http://%s/mobile/updatenote.php", getSvrIP());
	public static String UPDATE_HOTS_URL = String.format(
			"http://%s/mobile/usehots.php",getSvrIP());

	// 是否显示菜单按钮
	public static boolean m_bShowFloatStopBtn = true;

	public static boolean m_bGetHeapInfo = false;
	public static boolean m_bGetFpsInfo = true;

	// 测试多久,单位小时
	public static int m_nTestTime = 2;

	// 按当前服务器重新生成URL
	public static void OnChangeUploadURL() {
		UPLOAD_URL = String.format(
				"http://%s/mobile/writemysqldb.php", getSvrIP());
		UPDATE_NOTE_URL = String.format("http://%s/mobile/updatenote.php", getSvrIP());
		UPDATE_HOTS_URL= String.format("http://%s/mobile/usehots.php", getSvrIP());

	}

	public static String getCurTime() {
		// Gives fourteen digits, year down to seconds with no separators, in the default time
		// zone; getFilePath uses it to make log names unique per second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String curTime = formatter.format(curDate);
		return curTime;
	}

	/**
	 * 从xml文件中拿出初始化数据
	 * 
	 * @param context
	 */
	public static void LoadSettings(Context context) {
		// Uses the application context and MODE_PRIVATE, the same file that SaveSettings writes.
		SharedPreferences setting = context.getApplicationContext()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);

		// When no path has been stored yet, the app's internal files directory is used.
		m_strSampleFilePath = setting.getString(SAMPLE_FILE_PATH, context
				.getFilesDir().getAbsolutePath());
		m_nRate = setting.getInt(SAMPLE_RATE, 1000);

		m_nTestTime = setting.getInt(TEST_TIME_LEN, 2);
		m_bShowFloatStopBtn = setting.getBoolean(SHOW_FLOAT_STOP_BTN, true);
		m_bGetHeapInfo = setting.getBoolean(GET_HEAP_INFO, false);
		m_bGetFpsInfo = setting.getBoolean(GET_FPS_INFO, true);
		
		isWWW = setting.getBoolean(IS_WWW, true);
		
		m_nUploadType = setting.getInt(UPLOAD_TYPE, UPLOAD_BY_HAND);
		
		m_finishTestTimer = setting.getInt(FINISHTIMER, 0);
		m_reportTimer = setting.getInt(REPORTTIMER, 0);
		PicQuality = setting.getInt(QUALITY, 20);
		String pn = setting.getString(PACKAGE_NAME, null);
		ProcessInfo pinfo = new ProcessInfo();
		// Stored package names are matched against the processes running now; a saved package that
		// is not running is skipped.
		List<Programe> appList = pinfo.getRunningProcess(context);

		m_appInfoSet = setting.getStringSet(PACKAGE_NAMES,
				new HashSet<String>());
		Iterator<String> iterator = m_appInfoSet.iterator();
		TestingSoftwareList tList = TestingSoftwareList.getInstance();
		List<Programe> tApps = tList.GetSoftwares();
		// 加载保存的信息
		if (0 == tApps.size()) {
			while (iterator.hasNext()) {
				String tmpPkgName = iterator.next();
				for (Programe p : appList) {
					if (p.getPackageName().equals(tmpPkgName)) {
						Programe p1 = new Programe();
						p1.setProcessName(p.getProcessName());
						p1.setPackageName(p.getPackageName());
						p1.setIcon(p.getIcon());
						p1.setUid(p.getUid());
						p1.setPid(p.getPid());
						p1.setId(p.getId());
						tApps.add(p1);
					}
				}
			}
		}

		// If no package was stored or it is not running, m_appInfo keeps its previous value.
		if (pn != null) {
			for (Programe p : appList) {
				if (p.getPackageName().equals(pn)) {
					m_appInfo = new Programe();
					m_appInfo.setProcessName(p.getProcessName());
					m_appInfo.setPackageName(pn);
					m_appInfo.setIcon(p.getIcon());
					m_appInfo.setUid(p.getUid());
					m_appInfo.setPid(p.getPid());
					break;
				}
			}
		}
		
		AppConfigure.isDebug = setting.getBoolean(DEBUG_SETTING, false);
		
		// Skipped when labels are already present, such as ones FxService appended during this
		// run. Labels come back from a Set, so their order is not kept.
		if (m_ddxxInformation.size() == 0) {
			final Set<String> sd = setting.getStringSet(DDXX,new HashSet<String>());
			final Iterator<String> s = sd.iterator();
			while (s.hasNext()) {
				m_ddxxInformation.add(s.next());
			}
		}
		
		// Runs last because the URLs depend on the isWWW value read above.
		OnChangeUploadURL();
	}

	// 保存设置
	public static void SaveSettings(Context context) {
		SharedPreferences setting = context.getApplicationContext()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();

		editor.putString(SAMPLE_FILE_PATH, m_strSampleFilePath);
		editor.putInt(SAMPLE_RATE, m_nRate);
		editor.putInt(TEST_TIME_LEN, m_nTestTime);
		editor.putInt(UPLOAD_TYPE, m_nUploadType);
		editor.putBoolean(SHOW_FLOAT_STOP_BTN, m_bShowFloatStopBtn);
		editor.putBoolean(GET_HEAP_INFO, m_bGetHeapInfo);
		editor.putBoolean(GET_FPS_INFO, m_bGetFpsInfo);
		editor.putInt(FINISHTIMER,m_finishTestTimer);
		editor.putInt(REPORTTIMER,m_reportTimer);
		editor.putInt(QUALITY, PicQuality);

		// With no selected app, the previously stored PACKAGE_NAME stays as it was.
		if (m_appInfo != null) {
			editor.putString(PACKAGE_NAME, m_appInfo.getPackageName());
		}

		TestingSoftwareList tList = TestingSoftwareList.getInstance();
		List<Programe> tApps = tList.GetSoftwares();//获取TestingSoftware列表中的软件
		
		// Rebuilt from the current tested list on every save, so apps removed from that list also
		// disappear from storage.
		m_appInfoSet = new HashSet<String>();
		for (Programe pro : tApps) {
			m_appInfoSet.add(pro.getPackageName());
		}

		System.out.println("set leng = " + m_appInfoSet.size());
		editor.putStringSet(PACKAGE_NAMES, m_appInfoSet);
		editor.putBoolean(DEBUG_SETTING,AppConfigure.isDebug);
		editor.putBoolean(IS_WWW, isWWW);
		
		// Copying into a Set merges duplicate labels and drops their order on the next load.
		Set<String> temp = new HashSet<String>();
		for (String i : m_ddxxInformation) {
			temp.add(i);
		}
		editor.putStringSet(DDXX, temp);
		// commit writes synchronously on the calling thread; FxService.addItem calls this from a
		// click handler.
		editor.commit();
	}

	public static String getFilePath() {
		// Forms "<sample dir>/<uid>-<timestamp>.log" and relies on LoadSettings having set
		// m_strSampleFilePath.
		String strFilePath = m_strSampleFilePath + "/" + User_message.getUid()
				+ "-" + getCurTime() + ".log";
		System.out.println(strFilePath);
		return strFilePath;
	}

	/**
	 * 获得设备的ID
	 * 
	 * @param mContext
	 * @return macaddress
	 */
	public static String getPhoneID(Context mContext) {
		// Appends the Wi-Fi MAC address and then the Bluetooth address, each only when its object
		// is non-null. Any exception is printed, and whatever has been built so far is returned,
		// which is an empty string if neither is present.
		String macAddress = "";

		try {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
			if (null != info)
				macAddress += info.getMacAddress();
			if (null != bAdapt)
				macAddress += bAdapt.getAddress(); // 有可能获取不到bluetooth,需要判断一下
		} catch (Exception e) {
			e.printStackTrace();
		}

		return macAddress;
	}
	
	
	public static void startTop() {

		// The old output file is deleted first, so the file holds output from this run only.
		File file = new File(topPath + File.separator + topFile);
		if (file.exists()) {
			file.delete();
		}
		// The connection is made on a new thread because Android forbids network I/O on the main
		// thread.
		new Thread() {
			public void run() {
				super.run();
				try {
					 // Connects to the loopback interface and writes the bytes of "top"; the
					 // socket stays open until stoptop closes it.
					 socket=	new Socket("127.0.0.1", 3769);
					 out = new DataOutputStream(socket.getOutputStream());
					 byte[] cmd = "top".getBytes();
					 out.write(cmd);
					 Log.d("xxxxxxxxxxxx", "top success");
				} catch (IOException e) {
					// A failed connection or write is only logged; socket and out may then stay
					// null or half set.
					e.printStackTrace();
					Log.d("xxxxxxxxxxxx", "top failed");

				}

			};
		}.start();
	}

	public static void stoptop() {
		// Closes the stream before the socket, and each close error is only printed; the fields
		// are not reset afterwards.
		if(out != null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
				
		}
	}

}
