package cn.albenia.assistant.plugins.itest007.com.example.textplus.myInterface;

/**
 * 报告文件上传后改名的通知
 */
public interface ChangeFileName {
	void change(String newFileName);
}
