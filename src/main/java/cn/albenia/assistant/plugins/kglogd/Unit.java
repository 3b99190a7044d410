package cn.albenia.assistant.plugins.kglogd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Unit {
	public static List<App> getAllApp(Context context) {
		PackageManager packageManager = context.getPackageManager();
		List<App> result = new ArrayList<>();
    	// 获取手机内所有应用
    	List<PackageInfo> packlist = packageManager.getInstalledPackages(0); 
    	final String thisPackName=context.getApplicationInfo().packageName;
        for (int i = 0; i < packlist.size(); i++) {  
                 PackageInfo pak = (PackageInfo) packlist.get(i);  
                 // 只保留可启动的应用
                 if(pak.applicationInfo.processName!=null
                		 && packageManager.getLaunchIntentForPackage(pak.applicationInfo.processName)!=null
        		){
                	if(!thisPackName.equals(pak.applicationInfo.packageName)){
                		App info = new App();
                		info.info=pak;
	                     // 获取应用程序的名称，不是包名，而是清单文件中的labelname   
	                     String appName = pak.applicationInfo.loadLabel(packageManager).toString();   
	                     info.Name=appName;
	                     info.packageName= pak.applicationInfo.packageName;
	                     if((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM )>0)
	                    	 info.isSystems=true;
	                     result.add(info);
                	}
                 }  
             }  
		return result;
	}
}
