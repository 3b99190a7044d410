package cn.albenia.assistant.host.pluginbox.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件信息
 */
public class PluginBean implements Comparable<PluginBean> {
	private String name;
	private String version;
	private String icon;
	private String packageName;
	private String description;
	private String main_function;
	private String use_way;
	private String attention = "";
	private String status;
	private int localtion;
	private boolean added;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMain_function() {
		return main_function;
	}

	public void setMain_function(String main_function) {
		this.main_function = main_function;
	}

	public String getUse_way() {
		return use_way;
	}

	public void setUse_way(String use_way) {
		this.use_way = use_way;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention == null ? "" : attention;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLocaltion(int localtion) {
		this.localtion = localtion;
	}

	public boolean getAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	//用新的插件信息更新，保留用户的添加与状态
	public void copyWithoutUserMsg(PluginBean plugin) {
		name = plugin.name;
		version = plugin.version;
		icon = plugin.icon;
		description = plugin.description;
		main_function = plugin.main_function;
		use_way = plugin.use_way;
		attention = plugin.attention;
		localtion = plugin.localtion;
	}

	//图标从assets中读取，没有时返回null
	public Bitmap getIconBitmap(Activity ac) {
		try {
			InputStream is = ac.getAssets().open(icon);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int compareTo(PluginBean another) {
		return localtion - another.localtion;
	}

	//保存到插件文件的json格式
	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", name);
			jo.put("version", version);
			jo.put("icon", icon);
			jo.put("packageName", packageName);
			jo.put("description", description);
			jo.put("main_function", main_function);
			jo.put("use_way", use_way);
			jo.put("attention", attention);
			jo.put("added", String.valueOf(added));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
