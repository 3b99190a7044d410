package cn.albenia.assistant.plugins.gmCommand.ui.unity;

import android.content.Context;

/**
 * 悬浮窗的添加与移除，与截图工具共用 com.example.screen.message.MyWindowMessage
 */
public class MyWindowMessage extends com.example.screen.message.MyWindowMessage {
	public MyWindowMessage(Context context) {
		super(context);
	}
}
