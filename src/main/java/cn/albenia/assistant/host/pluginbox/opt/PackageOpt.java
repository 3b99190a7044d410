/*
 * Keeps the plugin catalogue on disk and in the shared PublicData lists in step with the JSON
 * files bundled in the app assets. loadPluginData runs the whole path: createDir prepares the
 * folder named by dir, copyPlugin merges each asset json into a saved file of the same name and
 * records its path in filePath, then getPluginList parses each saved file into pluginList or
 * pluginList_en, and the added lists are rebuilt from each plugin's added flag. savePluginData
 * writes those lists back to the recorded paths. dir must be set before any of this runs, and
 * SharedPreferences keep per-package added flags across launches.
 */
package cn.albenia.assistant.host.pluginbox.opt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.albenia.assistant.host.pluginbox.data.PluginBean;
import cn.albenia.assistant.host.pluginbox.data.PublicData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plug-ins acquisition and configuration operation class
 * 
 */
public class PackageOpt {
	/**
	 * Must be set by the caller before createDir. createDir adds a trailing separator only when it
	 * creates the folder.
	 */
	public static String dir;//Plug-in installation path
	/**
	 * Name of the private SharedPreferences file that holds one boolean per package name, plus the
	 * first_time flag.
	 */
	public static final String SAVE_ADDED_PREFERENCE = "com.xsjqa.pluginbox.added";
	/**
	 * Reassigned on every getPluginList call, so this preference handle and the editor below
	 * belong to the latest call.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;
	/**
	 * Filled by copyPlugin with one entry per asset json file and read by loadPluginData and
	 * savePluginData. A path containing "en_" selects the English lists.
	 */
	public static List<String> filePath = new ArrayList<String>();//Save the plugin document path
	//Create folder
	public static void createDir() {
		// Only mkdir is used, so the parent of dir must already exist. Success or failure is only
		// printed, never reported to the caller.
		File file = new File(dir);
		if (file.exists()) {
			System.out.println("\u521b\u5efa\u76ee\u5f55" + dir + "\u5931\u8d25\uff0c\u76ee\u6807\u76ee\u5f55\u5df2\u7ecf\u5b58\u5728");

		} else {
			if (!dir.endsWith(File.separator)) {
				dir = dir + File.separator;
			}
			if (file.mkdir()) {
				System.out.println("\u521b\u5efa\u76ee\u5f55" + dir + "\u6210\u529f\uff01");
			} else {
				System.out.println("\u521b\u5efa\u76ee\u5f55" + dir + "\u5931\u8d25\uff01");

			}
		}
	}
	//Merge the bundled plugin information into the saved plugin files
	public static void copyPlugin(Context context){
		AssetManager am = context.getAssets();
		try {
			// Copy plugin json file 
			String[] fileNames = am.list("json"); 
			// Only names ending in .json under the assets json folder are handled. Each one
			// becomes a saved file with the same name under dir.
			for(String s : fileNames){
				if(!s.endsWith(".json"))
					continue;
				InputStream is = am.open("json/" + s);// Latest plugin information
				// Example: with dir "/data/x" and asset "en_plugins.json", the saved path is
				// "/data/x/en_plugins.json".
				String path =  PackageOpt.dir + "/" + s;
				// The contains check keeps filePath free of duplicates when copyPlugin runs more
				// than once.
				if (!filePath.contains(path)) filePath.add(path);//Save file path
				// Read the latest plugin information
		    	StringBuffer sBuffer_new=new StringBuffer();
		    	BufferedReader isBR = new BufferedReader(new InputStreamReader(is));
        
		    	String temStr = isBR.readLine();
		    	while(temStr != null){
		    		sBuffer_new.append(temStr+"\n");
		    		temStr = isBR.readLine();
		    	}
		    	isBR.close();
		    	is.close();
		    	// A missing saved file is created empty, so the read below succeeds with an empty
		    	// buffer and the old list stays empty.
		    	File f = new File(path);
		    	if(!f.exists()){
		    		f.createNewFile();
		    	}
		    	
		    	InputStream fs;
		    	fs = new FileInputStream(f);
		    	//Read the saved plug-in information
		    	StringBuffer sBuffer_read = new StringBuffer();
		    	BufferedReader br = new BufferedReader(new InputStreamReader(fs));
		    	temStr = br.readLine();
		    	while(temStr != null){
		    		sBuffer_read.append(temStr+"\n");
		    		temStr = br.readLine();
		    	}
		    	br.close();
		    	fs.close();
		    	if(f.exists()){
		    		Log.d("Stringbuffer old", sBuffer_read.toString());
		    	}
		    	
		    	Log.d("Stringbuffer new",sBuffer_new.toString());
		    	List<PluginBean> list_old = new ArrayList<PluginBean>();// Save the old plugin list
		    	List<PluginBean> list_new = new ArrayList<PluginBean>();// Update the plugin list
		        if(sBuffer_read.length() != 0){
		        	try {
		        		JSONObject fileJsonObject = new JSONObject(sBuffer_read.toString());
		        		list_old = getList(fileJsonObject);
		        	} catch (JSONException e) {
		        		e.printStackTrace();// A damaged saved file is rewritten from the latest plugin information
		        	}
		        }
		        // If the asset text is malformed, the JSONException goes to the outer catch, and
		        // the asset files still left to process are skipped.
		        if(sBuffer_new.length() != 0){
		        	JSONObject assetJsonObject = new JSONObject(sBuffer_new.toString());	       		        
			        list_new = getList(assetJsonObject);
		        }
		        
		        // Plugins are matched by package name. A matched saved entry is updated in place
		        // through copyWithoutUserMsg and keeps its saved position. An unmatched asset
		        // plugin is appended at the end.
		        for (PluginBean plugin : list_new) {
					boolean ischeck = false;
					for (PluginBean plugin2 : list_old) {
						if (plugin.getPackageName().equals(plugin2.getPackageName())) {
							plugin2.copyWithoutUserMsg(plugin);
							ischeck = true;
							break;
						}
					}
					if (!ischeck) {
						list_old.add(plugin);
					}
				}		        
		        // Remove saved plugins that are no longer in the new json
		        for(Iterator<PluginBean> it_old = list_old.iterator(); it_old.hasNext();) {
		        	boolean ischeck = false;
		        	PluginBean temPlugin = it_old.next();
		        	for(PluginBean plugin : list_new) {
						if (plugin.getPackageName().equals(temPlugin.getPackageName())){
							ischeck = true;
						}
		            }
		        	if(!ischeck) {
		        		it_old.remove();
		        	}
		        }
		        
		        // The result is written before the next asset file is processed, so each saved
		        // file ends up with exactly its asset file's plugin set.
		        writeToFile(list_old, path);
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	//Write the data to the file
	public static void writeToFile(List<PluginBean> list, String path){
		StringBuffer sb = new StringBuffer();
        Log.d("writeStringbuffer",list.toString());
        // Builds {"plugins":[...]} by hand from each element's toString. Reading it back with
        // getList needs toString to give a JSON object with name, version, icon, packageName,
        // description, main_function, use_way, attention and added.
        sb.append("{\n\"plugins\":[\n");
        boolean first=true;
        Iterator it = list.iterator();
        while(it.hasNext()) {
        	Object data = it.next();
        	// The first element gets a newline instead of a comma. An empty list gives an empty
        	// plugins array.
        	if (!first){
        		sb.append(",\n");
        	}
            else {
            	first=false;
            	sb.append("\n");
            }
        	sb.append(data.toString());
        }
        sb.append("]\n}");
        FileWriter fw;  
        try {  
            // FileWriter replaces the whole file. Write errors are only logged.
            fw = new FileWriter(path);
            BufferedWriter bw = new BufferedWriter(fw);  
            bw.write(sb.toString());  
            bw.close();  
            fw.close();  	            
        } catch (IOException e4) {
    		e4.printStackTrace();
    	}  
	}
	
	// Plug-in information: written to the plugin list
	public static List<PluginBean> getList(JSONObject listObject){
		// Every entry needs all the keys below. A missing key throws, and the catch returns the
		// plugins parsed before it.
		List<PluginBean> listPlugins = new ArrayList<PluginBean>();
		try {
			JSONArray json = listObject.getJSONArray("plugins");
			for (int i = 0; i < json.length(); i++) {
				PluginBean plugin = new PluginBean();
				JSONObject jo = json.getJSONObject(i);
				plugin.setName(jo.getString("name"));
				plugin.setVersion(jo.getString("version"));
				plugin.setIcon(jo.getString("icon"));
				plugin.setPackageName(jo.getString("packageName"));
				plugin.setDescription(jo.getString("description"));
				plugin.setMain_function(jo.getString("main_function"));
				plugin.setUse_way(jo.getString("use_way"));
				plugin.setAttention(jo.getString("attention"));
				// The location is the entry's index in the JSON array.
				plugin.setLocaltion(i);
				plugin.setAdded(jo.getString("added").equals("true") ? true	: false);
				listPlugins.add(plugin);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listPlugins;
	}
	
	// Load the plugin list from a saved plugin file
	public static void getPluginList(Activity ac, String url, List<PluginBean> listPlugins, String email, boolean isLogin) {
		// The target list is cleared first. If two saved paths feed the same list, only the last
		// path's plugins remain.
		listPlugins.clear();
		//Use SharedPreferences to store non-public custom configuration information, is the plugin added
		sharedPreferences = ac.getSharedPreferences(SAVE_ADDED_PREFERENCE, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		try {
			//Get installed plugins
			JSONObject json = getJsonStr(url);
			if (json == null) {// Unreadable file: no plugins from it
				return;
			}
			Log.d("pluginjson", json.toString());
			JSONArray jsonArr = json.getJSONArray("plugins");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jo = jsonArr.getJSONObject(i);
				//Unity3D test plugins, only for users of certain mail domains
				if (jo.getString("packageName").equals("cn.albenia.assistant.plugins.unitytest.MainActivity")) {
					if (!email.endsWith("@company-a.example") && 
					!email.endsWith("@company-b.example") && 
					!email.endsWith("@company-c.example")) {
						continue;
					}
				}
				// weak Net
				if (jo.getString("packageName").equals("cn.albenia.assistant.plugins.weak_network.MainActivity")) {
					if (!email.endsWith("@company-a.example") && 
						!email.endsWith("@company-b.example") && 
						!email.endsWith("@company-c.example")) {
						continue;
					}
				}
				//GMCommand plugins 
				if (jo.getString("packageName").equals("cn.albenia.assistant.plugins.gmCommand.MainActivity")) {
					// This package accepts only the first two domains.
					if (!email.endsWith("@company-a.example") && !email.endsWith("@company-b.example")) {
						continue;
					}
				}
				PluginBean plugin = new PluginBean();
				plugin.setName(jo.getString("name"));
				plugin.setVersion(jo.getString("version"));
				plugin.setIcon(jo.getString("icon"));
				plugin.setPackageName(jo.getString("packageName"));
				plugin.setDescription(jo.getString("description"));
				plugin.setMain_function(jo.getString("main_function"));
				plugin.setUse_way(jo.getString("use_way"));
				plugin.setAttention(jo.getString("attention"));
				// The index counts skipped entries too. If entry 0 is skipped, the first listed
				// plugin gets location 1.
				plugin.setLocaltion(i);
				
				// Restricted plug-ins are forced to added when logged in
				if (jo.getString("packageName").equals("cn.albenia.assistant.plugins.unitytest.MainActivity") && isLogin) {
					plugin.setAdded(true);
					editor.putBoolean(jo.getString("packageName"), true);
				} else if (jo.getString("packageName").equals("cn.albenia.assistant.plugins.weak_network.MainActivity") && isLogin) {
					plugin.setAdded(true);
					editor.putBoolean(jo.getString("packageName"), true);
				} else if (jo.getString("packageName").equals("cn.albenia.assistant.plugins.gmCommand.MainActivity") && isLogin) {
					plugin.setAdded(true);
					editor.putBoolean(jo.getString("packageName"), true);
				} else if (sharedPreferences.getBoolean(jo.getString("packageName"), false)) {
					plugin.setAdded(true);
				} else {
					plugin.setAdded(jo.getString("added").equals("true") 
							? true	: false);
				}
				listPlugins.add(plugin);
			}
			// The queued flags and first_time are committed together, and only after the whole
			// array parsed. A JSONException or a null file skips the commit.
			editor.putBoolean("first_time", false);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//Get json format file
	private static JSONObject getJsonStr(String url) {
		// Returns null on a missing file, a read error or invalid JSON, each of them logged. The
		// reader is closed whenever it was opened.
		File plugin = new File(url);
		//Get an input stream
		StringBuilder pluginFile = new StringBuilder();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(new FileInputStream(
					plugin)));
			String temp;
			while ((temp = bf.readLine()) != null) {
				pluginFile.append(temp);
				pluginFile.append("\n");
			}
			//Convert to json object
			return new JSONObject(pluginFile.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Load image stream from file to drawable and adjust
	 */
	public static Drawable StreamToDrawable(InputStream inputStream, Activity ac){
		// decodeStream returns null for undecodable data, and getWidth then throws.
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float d = metrics.density;//Screen density (0.75 / 1.0 / 1.5)
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Both branches scale by density, because width + width*(d-1) equals width*d. Example: a
        // 40x40 bitmap becomes 60x60 at density 1.5 and 30x30 at 0.75, with fractions truncated.
        if (d < 1.0) {
			width = (int) (width * d);
			height = (int) (height * d);
		}
		else {
			width = (int) (width + width * (d - 1));
			height = (int) (height + height * (d - 1));
		}
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);//Generate a proportional bitmap
        return new BitmapDrawable(ac.getResources(), bitmap);
	}	
	
	//Plugin configuration gets the shared variable plugin list and the added plugin list
	public static void loadPluginData(Activity ac, String email, boolean isLogin){
		// Order matters: the folder must exist before copyPlugin writes into it, and filePath is
		// filled only by copyPlugin.
		PackageOpt.createDir();// Create Folder
		PackageOpt.copyPlugin(ac);
		for (String path: PackageOpt.filePath) {
			// "en_" anywhere in the path sends the file to the English list. Example:
			// ".../en_plugins.json" goes to pluginList_en, and any other path goes to pluginList.
			if (path.lastIndexOf("en_") == -1) {
				PackageOpt.getPluginList(ac, path, PublicData.pluginList, email, isLogin);
			} else {
				PackageOpt.getPluginList(ac, path, PublicData.pluginList_en, email, isLogin);
			}
		}		
		// Both added lists are rebuilt from scratch, in list order, and hold the same PluginBean
		// objects as the full lists.
		PublicData.addedPluginList.clear();
		for (PluginBean pluginBean : PublicData.pluginList) {
			if (pluginBean.getAdded())
				PublicData.addedPluginList.add(pluginBean);
		}
		PublicData.addedPluginList_en.clear();
		for (PluginBean pluginBean : PublicData.pluginList_en) {
			if (pluginBean.getAdded())
				PublicData.addedPluginList_en.add(pluginBean);
		}
	}
	
	//Save the plugin status to the file
	public static void savePluginData () {
		// Traverse save the plug-in information
		for (String path: PackageOpt.filePath) {
			// Uses the same "en_" routing as loadPluginData, so each file gets back the list it
			// was loaded into. Paths that share a list all receive the same contents.
			if (path.lastIndexOf("en_") == -1) {
				PackageOpt.writeToFile(PublicData.pluginList, path);
			} else {
				PackageOpt.writeToFile(PublicData.pluginList_en, path);
			}
		}
	}
}
