/*
 * Builds the JSON upload bodies for performance samples and device information, and edits or reads
 * the UID field in such JSON. Both builders produce {"uploaddata":[{"UID":..,"UserID":..},{...}]},
 * whose second element holds either a "datalist" array of samples or a "baseinfo" object.
 * setPerfDataUID rewrites the UID in the first element, and getUID reads a top-level UID from a
 * reply. Each method catches every exception and then returns null, or 0 for getUID.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.util.Log;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class JsonConvert {
	/**
	 * Uses UID 0, the same value the device-info builder writes.
	 */
	public static String getJsonString(List<PerfData> listData) {
		return getJsonString(listData, 0);
	}

	public static String getJsonString(List<PerfData> listData, int uid) {
		JSONStringer jsonStr = new JSONStringer();
		try {
			jsonStr.object(); // 1
			jsonStr.key("uploaddata");
			jsonStr.array(); // 2
			jsonStr.object(); // 3
			jsonStr.key("UID").value(uid);
			jsonStr.key("UserID").value(User_message.getUid());
			jsonStr.endObject(); // 3

			jsonStr.object(); // 4
			jsonStr.key("datalist");
			jsonStr.array(); // 5
			// An empty list yields an empty datalist array, not an error.
			for (PerfData perfData : listData) {
				jsonStr.object(); // 6
				jsonStr.key("UserID").value(User_message.getUid());
				jsonStr.key("Time").value(perfData.time);
				jsonStr.key("StackTopActivityName").value(perfData.activityName);

				// FPS and HeapData are written only when their ServiceCommonData switches are on,
				// so readers must allow them to be absent.
				if (ServiceCommonData.isGetFPS())
					jsonStr.key("FPS").value(perfData.fps);

				jsonStr.key("AppUsePSS").value(perfData.appUsePss);
				jsonStr.key("AppUsePSSPercent").value(perfData.appUsePssPercent);
				jsonStr.key("AppUseRSS").value(perfData.appUseRss);
				jsonStr.key("AppUseRSSPercent").value(perfData.appUseRssPercent);

				jsonStr.key("AppUseUSS").value(perfData.appUseUss);
				jsonStr.key("AppUseUSSPercent").value(perfData.appUseUssPercent);

				jsonStr.key("AppUseVSS").value(perfData.appUseVss);
				jsonStr.key("AppUseVSSPercent").value(perfData.appUseVssPercent);

				jsonStr.key("LeftMem").value(perfData.leftMem);
				jsonStr.key("AppUseCpuPercent").value(perfData.appUseCpuPercent);
				jsonStr.key("CpuPercent").value(perfData.cpuPercent);
				jsonStr.key("GpuPercent").value(perfData.gpuPercent);

				// One key per core index: a list of three values writes Cpu0Percent, Cpu1Percent
				// and Cpu2Percent. Frequencies follow the same pattern with CurFreq.
				for (int i = 0; i < perfData.cpuPercentList.size(); i++) {
					jsonStr.key("Cpu" + String.valueOf(i) + "Percent").value(perfData.cpuPercentList.get(i));
				}
				for (int i = 0; i < perfData.cpuCurFreqList.size(); i++) {
					jsonStr.key("Cpu" + String.valueOf(i) + "CurFreq").value(perfData.cpuCurFreqList.get(i));
				}

				jsonStr.key("CpuCurFreq").value(perfData.cpuCurFreq);
				jsonStr.key("AppJiffiesPerSec").value(perfData.appJiffiesPerSec);
				jsonStr.key("NetDataSend").value(perfData.netDataSend);
				jsonStr.key("NetDataRecv").value(perfData.netDataRecv);
				jsonStr.key("AppNetDataSend").value(perfData.appNetDataSend);
				jsonStr.key("AppNetDataRecv").value(perfData.appNetDataRecv);
				jsonStr.key("BatteryPercent").value(perfData.batteryPercent);
				jsonStr.key("Battery_mA").value(perfData.batteryMA);
				jsonStr.key("BatteryTemperature").value(perfData.batteryTemperature);
				jsonStr.key("CpuTemperature").value(perfData.cpuTemperature);
				jsonStr.key("Voltage").value(perfData.voltage);

				if (ServiceCommonData.isGetHeapData())
					jsonStr.key("HeapData").value(perfData.heapData);
				jsonStr.key("DbgInfo").value(perfData.dbgInfo);
				jsonStr.key("Flag").value(perfData.flag);
				jsonStr.endObject(); // 6

			}
			jsonStr.endArray(); // 5
			jsonStr.endObject(); // 4
			jsonStr.endArray(); // 2
			jsonStr.endObject(); // 1

		} catch (Exception e) {
			Log.e("JsonConvert", String.valueOf(e));
			return null; // 不返回不完整的JSON
		}
		return jsonStr.toString();
	}

	public static String getJsonString(BasicData basicData) {
		String jsonString = null;
		JSONStringer jsonStr = new JSONStringer();
		try {
			jsonStr.object(); // 1
			jsonStr.key("uploaddata");
			jsonStr.array(); // 2
			jsonStr.object(); // 3
			jsonStr.key("UID").value(0);
			jsonStr.key("UserID").value(User_message.getUid());
			jsonStr.endObject(); // 3

			jsonStr.object(); // 4
			jsonStr.key("baseinfo");
			jsonStr.object(); // 5

			if (!basicData.phoneID.equals("") && !basicData.phoneID.equals("N/A"))     //值为空或 N/A 时不写入该字段
				jsonStr.key("PhoneID").value(basicData.phoneID);

			if (!basicData.packageName.equals("") && !basicData.packageName.equals("N/A"))
				jsonStr.key("PackageName").value(basicData.packageName);

			// Fields with no check, such as Version, PID, MemSize, Rate, ManuFacturers, MHZ and
			// TestTime, are always written. A null in any checked string field throws inside the
			// try, so the method returns null.
			jsonStr.key("Version").value(basicData.version);

			if (!basicData.appName.equals("") && !basicData.appName.equals("N/A"))
				jsonStr.key("AppName").value(basicData.appName);

			jsonStr.key("PID").value(basicData.pid);
			jsonStr.key("MemSize").value(basicData.memSize);
			jsonStr.key("CpuThreadCnt").value(basicData.cpuThreadCnt);

			if (!basicData.cpuType.equals("") && !basicData.cpuType.equals("N/A"))
				jsonStr.key("CpuType").value(basicData.cpuType);

			if (!basicData.osVersion.equals("") && !basicData.osVersion.equals("N/A"))
				jsonStr.key("OsVersion").value(basicData.osVersion);

			if (!basicData.mobileType.equals("") && !basicData.mobileType.equals("N/A"))
				jsonStr.key("MobileType").value(basicData.mobileType);

			jsonStr.key("Rate").value(basicData.rate);

			// This UserID sits inside baseinfo and comes from the device data, separate from the
			// User_message value in the header object.
			if (!basicData.user_id.equals("") && !basicData.user_id.equals("N/A"))
				jsonStr.key("UserID").value(basicData.user_id);

			if (!basicData.screen_size.equals("") && !basicData.screen_size.equals("N/A"))
				jsonStr.key("ScreenSize").value(basicData.screen_size);

			jsonStr.key("ManuFacturers").value(basicData.manufacturers);
			jsonStr.key("MHZ").value(basicData.mhz);
			jsonStr.key("TestTime").value(basicData.testTime);

			jsonStr.endObject(); // 5
			jsonStr.endObject(); // 4
			jsonStr.endArray(); // 2
			jsonStr.endObject(); // 1

			
			
		} catch (Exception e) {
			e.printStackTrace();
			return jsonString;
		}
		jsonString = jsonStr.toString();
		return jsonString;
	}

	public static String setPerfDataUID(String jsonString, int uid) {
		String jsonStringNew = null;

		// Parses one stored upload line and sets UID in the first uploaddata element, replacing
		// the value the builder wrote. Input that is not a JSON object of that shape, such as an
		// empty or truncated line, makes the method return null, which MakePointUpload treats as
		// the end of usable lines.
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);

			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。

			// 接下来的就是JSON对象的操作了
			JSONObject person = (JSONObject) jsonParser.nextValue();

			JSONArray uploaddata = person.getJSONArray("uploaddata");
			JSONObject uid_object = uploaddata.getJSONObject(0);
			uid_object.put("UID", uid);

			jsonStringNew = person.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return jsonStringNew;
		}

		return jsonStringNew;
	}

	public static int getUID(String result) {
		// Reads UID from the top level of a server reply; unparseable input or a missing key gives
		// 0, which MakePointUpload treats as failure.
		int uid = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			uid = jsonObject.getInt("UID");
		} catch (Exception e) {
			e.printStackTrace();
			return uid;
		}
		return uid;
	}

}
