/*
 * Holds user email, uid, token and picture as process-wide static strings, each empty until set.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

public class User_message {//增加关于用户使用信息
	private static String email="";
	private static String uid="";
	private static String token="";
	private static String picture="";
	public static String getPicture() {
		return picture;
	}
	public static void setPicture(String picture) {
		User_message.picture = picture;
	}
	public static String getToken() {
		return token;
	}
	public static void setToken(String token) {
		User_message.token = token;
	}
	public static String getEmail() {
		return email;
	}
	public static void setEmail(String email) {
		User_message.email = email;
	}
	public static String getUid() {
		return uid;
	}
	public static void setUid(String uid) {
		User_message.uid = uid;
	}
	/**
	 * Resets only email and uid; token and picture keep their values.
	 */
	public static void clear_message(){
		email="";
		uid="";
	}
}
