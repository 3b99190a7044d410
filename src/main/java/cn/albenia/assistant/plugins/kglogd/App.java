package cn.albenia.assistant.plugins.kglogd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class App {
	public String Name;
    public String packageName;
    public boolean isSystems=false;
    public PackageInfo info;
    private Drawable icon;

    public Drawable getIcon(Context context){
    	if(icon==null){
    		PackageManager pm = context.getPackageManager();
    		icon = info.applicationInfo.loadIcon(pm);
    	}
    	return icon;
    }

    public void newThreadSetDrawable(final ImageView img,final Context context){
    	if(icon!=null){
    		img.setImageDrawable(icon);
    	}else {
    		Handler handler =new Handler(){

				@Override
				public void handleMessage(Message msg) {
					img.setImageDrawable(icon);
				}
    		};
			final Handler fhandler=handler;
			Thread thread = new Thread() {
				@Override
				public void run(){
					getIcon(context);
					Message msg = new Message();
					fhandler.sendMessage(msg);
				}
			};

			thread.start();
		}
	}
    
}
