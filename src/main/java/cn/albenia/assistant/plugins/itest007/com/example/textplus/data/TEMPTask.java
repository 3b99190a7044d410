/*
 * Timer task that finds a temperature file, reads its first line and posts the first two
 * characters to a Handler. getTemp scans thermal_zone0 to thermal_zone29 for a temp file and uses
 * the first that exists. If none exists, or reading it fails, getTemp1 scans hwmon0 to hwmon29 for
 * temp1_input in the same way. When neither search finds a file, nothing is sent.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.TimerTask;

/**
 * 执行类任务
 *
 */
public class TEMPTask extends TimerTask {
	private Handler handler;
	public static String PATH = "/sys/class/thermal/thermal_zone";// 设备的温度目录
	private String PATH1 = "/sys/class/hwmon/hwmon";// start 0

	public TEMPTask() {
	}

	@Override
	public void run() {// 读取温度
		getTemp();
	}
	
	private void getTemp() {
		File file=null;
		for (int i = 0; i < 30; i++) {
			file = new File(PATH + i + "/temp");
			// Stops at the lowest-numbered zone that has a temp file; if none does, file ends on
			// the zone 29 path.
			if (file.exists()) {
				break;
			}
		}
		if (!file.exists()) {//thermal_zone 中没找到温度信息
			getTemp1();
			return;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String t = br.readLine();
			// A line of "45000" is sent as "45"; shorter lines are sent whole.
			if (t.length() > 2)
				t = t.substring(0, 2);

			// Readings are dropped until setHandle supplies a handler; the message is tagged with
			// what code 1122867.
			if (handler != null) {
				Message msg = new Message();
				msg.obj = t + "";
				msg.what = 1122867;
				handler.sendMessage(msg);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A read failure on the thermal file also tries the hwmon source.
			getTemp1();
		} catch (IOException e) {
			e.printStackTrace();
			getTemp1();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}
	
	
	private void getTemp1() {
		File file=null;
		for (int i = 0; i < 30; i++) {
			file = new File(PATH1 + i +"/temp1_input");
			if (file.exists()) {
				break;
			}
		}
		if (!file.exists()) {
			return;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));

			String t = br.readLine();// 读取
			 if (t.length() > 2)
				 t = t.substring(0, 2);

			// Closing here and clearing br means the finally block closes the reader only when
			// reading stopped early.
			br.close();
			br = null;

			if (handler != null) {
				Message msg = new Message();
				msg.obj = t + "";
				msg.what = 1122867;
				handler.sendMessage(msg);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
		

	/**
	 * Prints the sensor count and each sensor name from the main activity's SensorManager.
	 */
	@SuppressLint("NewApi")
	private void listSensors() {
		SensorManager mSensorManager;

		mSensorManager = (SensorManager) MainActivity.m_mainActivity
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> mList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		System.out.println("传感器个数" + mList.size());
		for (Sensor s : mList) {
			String name = s.getName();
			System.out.println("ming zi " + name);
			switch (s.getType()) {
			case Sensor.TYPE_TEMPERATURE:
				s.getFifoReservedEventCount();
				s.getFifoMaxEventCount();
				s.getMaximumRange();
				s.getMinDelay();
				s.getName();
				s.getPower();
				s.getVendor();
				break;

			default:

				break;
			}
		}
	}

	private boolean measure(String t) {
		try {
			// Accepts only strings that parse to a non-negative integer.
			return Integer.parseInt(t) >= 0;
		} catch (Exception e) {
			return false;
		}
	}

	public void setHandle(Handler handle) {
		this.handler = handle;
	}
}
