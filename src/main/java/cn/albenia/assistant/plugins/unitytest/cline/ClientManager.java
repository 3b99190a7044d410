package cn.albenia.assistant.plugins.unitytest.cline;

import android.content.Context;

import com.ksyun.ks3.services.Ks3Client;

/**
 * KS3 上传客户端，地址和密钥是设置
 */
public class ClientManager {
	public static String ENDPOINT = "ks3-cn-beijing.ksyun.com";
	public static String ACCESS_KEY = "";
	public static String SECRET_KEY = "";

	private static ClientManager manager;
	private Ks3Client client;

	private ClientManager(Context context) {
		client = new Ks3Client(ACCESS_KEY, SECRET_KEY, context.getApplicationContext());
	}

	public static synchronized ClientManager getManager(Context context) {
		if (manager == null) {
			manager = new ClientManager(context);
		}
		return manager;
	}

	public Ks3Client getClient() {
		client.setEndpoint(ENDPOINT);
		return client;
	}
}
