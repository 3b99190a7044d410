/*
 * Lists installed packages as Software entries for display. The package snapshot is taken once in
 * the constructor, and each getter appends to its own list, which lives as long as the object, so
 * calling a getter twice yields every entry twice.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 作为数据源，通过调用各种方法
 * 获取各种信息列表
 *
 */
public class SetUpProgramHandle {
	private Context context;
	List<Software> nuSystemProgram;// 非系统的程序
	List<Software> allProgram;// 所有的Program
	PackageManager manager;
	List<PackageInfo> list;

	public SetUpProgramHandle(Context context) {
		// 得到系统所有安装包
		this.manager = context.getPackageManager();
		// 得到系统所有安装包按照 0 来分
		this.list = manager.getInstalledPackages(0);
		this.manager = context.getPackageManager();
		this.context = context;
		this.nuSystemProgram = new ArrayList<Software>();
		this.allProgram = new ArrayList<Software>();
	}

	public List<Software> GetUnSystemProgram() {
		for (PackageInfo packageInfo : list) {

			// A zero FLAG_SYSTEM bit marks a package that was not installed as part of the system
			// image.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// 非系统的安装包,或自己下载的app
				// 取出非系统程序软件的名称
				String appName = packageInfo.applicationInfo.loadLabel(manager)
						.toString();
				// 取出非系统程序软件的包名
				String packageName = packageInfo.packageName;
				String version = packageInfo.versionName;

				// Only this list carries icons; GetAllProgram builds its entries without one.
				Drawable icon = packageInfo.applicationInfo.loadIcon(manager);
				Software pro = new Software(1, appName, packageName, version);
				pro.setIcon(icon);
				nuSystemProgram.add(pro);
			}
		}
		return nuSystemProgram;
	}

	public List<Software> GetAllProgram() {
		// Includes system and user packages alike, since no flag is checked.
		for (PackageInfo packageInfo : list) {
			// 取出系统和非系统程序软件的名称
			String appName = packageInfo.applicationInfo.loadLabel(manager)
					.toString();
			// 取出系统和非系统程序软件的包名
			String packageName = packageInfo.packageName;

			Software pro = null;
			// 取出包的版本号
			String version = packageInfo.versionName;

			pro = new Software(1, appName, packageName, version);

			allProgram.add(pro);

		}
		return allProgram;
	}
}
