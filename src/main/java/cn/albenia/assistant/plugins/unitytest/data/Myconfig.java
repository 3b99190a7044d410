/*
 * Keeps the current test's settings (target package name, version string, whether a test is
 * running, and the test mode) in one lazily created shared instance, and copies them to and from a
 * private SharedPreferences file. The setters change memory only, and saveConfig must run to
 * persist them. initConfig overwrites the in-memory values with the stored ones, so calling it
 * after the setters discards any unsaved changes.
 */
package cn.albenia.assistant.plugins.unitytest.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Myconfig {
	private Myconfig() {

	}

	public static int TASK_TYPE_UPLOAD = 0;
	public static int TASK_TYPE_DELETE = 1;

	private String CONFIG_PREFERENCE_KEY = "CONFIG_PREFERENCE_KEY";
	private String CONFIG_RUN_PACKAGENAME_KEY = "CONFIG_RUN_PACKAGENAME_KEY";
	private String CONFIG_RUN_UNITY_VERSION_KEY = "CONFIG_RUN_UNITY_VERSION_KEY";
	private String CONFIG_ISTESTING_KEY = "CONFIG_ISTESTING_KEY";
	private String CONFIG_TEST_MODE_KEY = "CONFIG_TEST_MODE_KEY";

	private String rPackageName = "";// 运行的游戏包名
	private String rUnityVersion = "";
	private boolean isTesting = false;
	/**
	 * -1 marks that no mode has been set or stored.
	 */
	private int testMode = -1;

	private static Myconfig myconfig;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards; its fields
	 * hold their defaults until initConfig or the setters run.
	 */
	public static Myconfig getConfit() {
		if (null == myconfig) {
			myconfig = new Myconfig();
		}
		return myconfig;
	}

	public void saveConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIG_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(CONFIG_RUN_PACKAGENAME_KEY, rPackageName);
		ed.putString(CONFIG_RUN_UNITY_VERSION_KEY, rUnityVersion);
		ed.putBoolean(CONFIG_ISTESTING_KEY, isTesting);
		ed.putInt(CONFIG_TEST_MODE_KEY, testMode);
		// commit writes the values to storage before it returns, on the calling thread.
		ed.commit();
	}

	public void initConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				CONFIG_PREFERENCE_KEY, Context.MODE_PRIVATE);
		// The defaults match the field initializers, so a file with nothing stored loads the same
		// state as a new instance.
		rPackageName = sp.getString(CONFIG_RUN_PACKAGENAME_KEY, "");
		rUnityVersion = sp.getString(CONFIG_RUN_UNITY_VERSION_KEY, "");
		isTesting = sp.getBoolean(CONFIG_ISTESTING_KEY, false);
		testMode = sp.getInt(CONFIG_TEST_MODE_KEY, -1);
	}

	public String getrPackageName() {
		return rPackageName;
	}

	public void setrPackageName(String rPackageName) {
		this.rPackageName = rPackageName;
	}

	public String getrUnityVersion() {
		return rUnityVersion;
	}

	public void setrUnityVersion(String rUnityVersion) {
		this.rUnityVersion = rUnityVersion;
	}

	public boolean isTesting() {
		return isTesting;
	}

	public void setTesting(boolean isTesting) {
		this.isTesting = isTesting;
	}

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

}
