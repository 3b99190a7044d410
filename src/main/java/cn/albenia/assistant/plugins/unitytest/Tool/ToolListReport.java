/*
 * Builds the list of locally stored reports by scanning one directory whose subfolder names encode
 * report metadata. Each folder name is split on underscores into package, version, take time, uuid
 * and mode. The package name is resolved to an installed app label, and the upload flag is read
 * from the UPLOAD_RECORD preferences keyed by folder path. The .log files inside each folder are
 * counted and their sizes summed.
 */
package cn.albenia.assistant.plugins.unitytest.Tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.albenia.assistant.plugins.unitytest.data.ReportBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 生成报告列表
 */
public class ToolListReport {

	/**
	 * 生成报告列表
	 * @param targetDir 目标目录
	 */
	public static List<ReportBean> getReportList(String targetDir, Context context) {
		List<ReportBean> reports = new ArrayList<>();
		SharedPreferences sp = context.getSharedPreferences("UPLOAD_RECORD", Context.MODE_PRIVATE);
		// The trailing separator matters because the location string built below is also used as
		// the preferences key.
		if (!targetDir.endsWith(File.separator)) {
			targetDir = targetDir + File.separator;
		}
		File file = new File(targetDir);
		String[] filesStr = file.list();
		if (filesStr != null) {
			for (String aFileName : filesStr)
			{
				ReportBean report = new ReportBean();
				String[] array = aFileName.split("_");
				// Names need exactly five parts, e.g. "pkg_1.2_t_id_2". Any other name is skipped,
				// including one whose uuid contains an underscore.
				if (array.length != 5) {
				    continue;
                }
				report.setPackagename(array[0]);
				report.setVersion(array[1]);
				report.setTakeTime(array[2]);
				report.setUuid(array[3]);

				// Throws NumberFormatException for a non-numeric fifth part, and it is not caught
				// here.
				report.setMode(Integer.valueOf(array[4]));
				// Kept as the name when the package is not installed.
				String appName = "testname";
				try {
					PackageManager pm= context.getPackageManager();
					ApplicationInfo appInfo= pm.getApplicationInfo(array[0], PackageManager.GET_META_DATA);
					appName= pm.getApplicationLabel(appInfo).toString().replace(" ", "").trim();
				} catch (PackageManager.NameNotFoundException e) {
				}
				report.setName(appName);
				report.setLocation(targetDir + aFileName + File.separator);
				report.setUploaded(sp.getBoolean(report.getLocation(), false));

				File reportFolder = new File(targetDir + aFileName + File.separator);
				String[] reportFileNames = reportFolder.list();
				int num = 0;
				long size = 0;
				if (reportFileNames != null) {
					for (String logName : reportFileNames)
					{
						if (logName.endsWith(".log")) {
						    num += 1;
	                        File log = new File(targetDir + aFileName + File.separator + logName);
	                        if (log.exists() && log.isFile()) {
	                            size += log.length();
	                        }
	                    }
					}
				}
                report.setNum(num);
                // Converts to MB with two decimals, so 3,145,728 bytes of logs gives "3.00".
                report.setSize(String.format("%.2f" ,(size / 1024d / 1024d)));
				reports.add(report);
			}
		}
		return reports;
	}
}
