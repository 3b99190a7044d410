/*
 * Holds a single process-wide token string in a static field, which stays null until setToken is
 * called.
 */
package cn.albenia.assistant.plugins.unitytest.data;

public class UserMassage {
	private static String token;

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		UserMassage.token = token;
	}
}
