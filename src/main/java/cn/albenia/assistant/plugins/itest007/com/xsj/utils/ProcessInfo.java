/*
 * Builds a sorted list of installed, launchable, non-system apps other than this one, and reads
 * the class name of the top task's activity. For each qualifying package it fills a Programe with
 * the process name, label, icon and a uid looked up through getUID, then sorts the list with
 * Programe's own ordering.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessInfo {
    public List<Programe> getRunningProcess(Context context)
    {

        PackageManager pm = context.getPackageManager();
        List<Programe> progressList = new ArrayList<Programe>();
        List<PackageInfo> pkList = pm.getInstalledPackages(0);
        String  thisPkName =context.getApplicationInfo().packageName;
        for (PackageInfo pk :pkList){
            // FLAG_SYSTEM is a single bit, so the masked value is 0 for apps not built into the
            // system image, and only those pass.
            if ((pk.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) <= 0) {
                if(pk.applicationInfo.processName!=null){
                    Intent intent = pm.getLaunchIntentForPackage(pk.applicationInfo.processName);
                    // Only apps with a launcher entry are kept, and the calling app is left out by
                    // comparing package names ignoring case.
                    if(intent!=null&&!pk.packageName.equalsIgnoreCase(thisPkName)){
                        Programe programe = new Programe();
                        programe.setPackageName(pk.applicationInfo.processName);
                        programe.setProcessName(pk.applicationInfo.loadLabel(pm).toString());
                        programe.setIcon(pk.applicationInfo.loadIcon(pm));
                        programe.setUid(getUID(context, pk.applicationInfo.processName));
                        programe.setId(1);
                        progressList.add(programe);
                    }
                }
            }
        }
        Collections.sort(progressList);
        return progressList;
    }

    private int getUID(Context c, String packageName)
    {

        // Stays -1 when the package manager cannot find the name.
        int uid = -1;
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }


    public static String getTopActivity(Context context) {
        // 获取activity管理对象
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获取正在运行的任务列表
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                .getRunningTasks(1);
        // getRunningTasks(1) yields at most the front task; null is returned when no task info
        // comes back.
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            // 获取栈顶Activity的类名
            return runningTaskInfos.get(0).topActivity.getClassName();
        } else
            return null;
    }

}
