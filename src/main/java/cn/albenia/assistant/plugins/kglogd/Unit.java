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
                 PackageInfo pak = packlist.get(i);  
                 // 只保留可启动的应用
                 if(pak.applicationInfo.processName!=null
                		 && packageManager.getLaunchIntentForPackage(pak.applicationInfo.processName)!=null
        		){
                	if(!thisPackName.equals(pak.applicationInfo.packageName)){
                		App app = new App();
                		app.info=pak;
	                     // 获取应用程序的名称，不是包名，而是清单文件中的labelname   
	                     String appName = pak.applicationInfo.loadLabel(packageManager).toString();   
	                     app.Name=appName;
	                     app.packageName= pak.applicationInfo.packageName;
	                     if((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM )>0)
	                    	 app.isSystems=true;
	                     result.add(app);
                	}
                 }  
             }  
		return result;
	}
}
