/*
 * Holds a shared Context and its private "projects" preferences. Both stay null until setContext
 * runs, so it must be called before either is read.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharepreferencesSource {
	public static Context context;
	 public static SharedPreferences sharedPreferences;
	 public static void setContext(Context mcontext ){//将Context和SP用静态方法设置

			context=mcontext;
			sharedPreferences=context.getSharedPreferences("projects", Context.MODE_PRIVATE);
		}
}
