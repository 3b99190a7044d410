/*
 * Keeps the latest battery state from ACTION_BATTERY_CHANGED broadcasts in static strings.
 * getInstance supplies one shared receiver, and register attaches it to a Context. onReceive turns
 * each broadcast into percent, volt and degree text, and the getters read those strings under the
 * class lock, with the float getters parsing them back. Until a broadcast arrives the strings hold
 * "N/A" and the float getters return -1.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class KGBatteryInfo extends BroadcastReceiver {
	private static final String LOG_TAG = "BatteryInfo";
	private static String m_totalBatt = "N/A";
	private static String m_voltage = "N/A";
	private static String m_temperature = "N/A";
	private static KGBatteryInfo m_battery = null;
	private static boolean m_isCharging;
	private static Context m_context;
	private static int m_registerTimer = 0;
	private boolean m_isRegister = false;
	public static KGBatteryInfo getInstance() {
		if (m_battery == null) {
			synchronized (KGBatteryInfo.class) {
				if (m_battery == null) {
					m_battery = new KGBatteryInfo();
				}
			}
		}
		return m_battery;
	}

	public void register(Context context) {
		synchronized (KGBatteryInfo.class) {
			// Calls proceed only while the counter is 0 to 5, which allows at most six tries in a
			// row. A successful registration resets the counter to 0.
			if (m_registerTimer <= 5) {
				m_registerTimer++;
				m_context = context;
				if (!m_isRegister) {
					Intent intent = m_context.registerReceiver(m_battery,
							new IntentFilter(
									Intent.ACTION_BATTERY_CHANGED));
					// registerReceiver returns the current sticky battery intent, or null when
					// there is none. On null the receiver is detached and registration is tried
					// again.
					if (intent != null) {
						m_isRegister = true;
						m_registerTimer = 0;
					} else {
						unRegister();
						register(m_context);
					}
					return;
				} else {
					// If the receiver is already registered, it is detached and attached again to
					// the newly given Context.
					unRegister();
					register(m_context);
				}
			}
		}
	}

	public void unRegister() {
		if (m_context != null) {
			try {
				m_isRegister = false;
				m_context.unregisterReceiver(m_battery);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			m_isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Percent uses integer math, so level 57 with scale 100 gives "57". Voltage arrives in
			// millivolts, so 4123 becomes "4.123". Temperature arrives in tenths of a degree
			// Celsius, so 312 becomes "31.2".
			m_totalBatt = String.valueOf(level * 100 / scale);
			m_voltage = String.valueOf(intent.getIntExtra(
					BatteryManager.EXTRA_VOLTAGE, -1) * 1d / 1000d);
			m_temperature = String.valueOf(intent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, -1) * 1d / 10d);
		}
	}

	public String getBatteryInfo() {
		synchronized (KGBatteryInfo.class) {
			return m_temperature;
		}
	}

	public String getTotalBatt() {
		synchronized (KGBatteryInfo.class) {
			return m_totalBatt;
		}
	}

	public String getVoltage() {
		synchronized (KGBatteryInfo.class) {
			return m_voltage;
		}
	}

	public String getBatteryStatus() {
		synchronized (KGBatteryInfo.class) {
			return m_voltage;
		}
	}

	public boolean IsCharging(){
		synchronized (KGBatteryInfo.class) {
			return m_isCharging;
		}
	}

	public float getBatteryPercent() {
		synchronized (KGBatteryInfo.class) {
			float value = -1;
			if (!m_totalBatt.equals("N/A")) {
				try {
					value = Float.parseFloat(m_totalBatt) / 100;
				} catch (Exception e) {
				}
			}
			return value;
		}
	}

	public float getBatteryTemperature() {
		synchronized (KGBatteryInfo.class) {
			float value = -1;
			if (!m_temperature.equals("N/A")) {
				try {
					value = Float.parseFloat(m_temperature);
				} catch (Exception e) {
				}
			}
			return value;
		}
	}

	public float getBatteryVoltage() {
		synchronized (KGBatteryInfo.class) {
			float value = -1;
			if (!m_voltage.equals("N/A")) {
				try {
					value = Float.parseFloat(m_voltage);
				} catch (Exception e) {
				}
			}
			return value;
		}
	}
}
