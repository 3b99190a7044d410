/*
 * Holds one sample of device and app performance readings. Collectors fill it field by field, and
 * checks such as PerfDataCheckServer read it. Numeric fields start at -1 and text fields at "N/A"
 * (dbgInfo and flag start empty), so a field that was never set can be told apart from a real
 * reading. The checks treat values of zero or below as missing.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import java.util.ArrayList;
import java.util.List;

public class PerfData {
	String time="N/A";
	String activityName="N/A";
	int fps = -1;
	public long appUsePss = -1;
	public float appUsePssPercent = -1.0f;
	public long appUseRss = -1;
	public float appUseRssPercent = -1.0f;
	public long appUseUss = -1;
	public float appUseUssPercent = -1.0f;
	public long appUseVss = -1;
	public float appUseVssPercent = -1.0f;
	long leftMem = -1;
	/**
	 * Unlike its neighbours this field has no -1 default, so it reads 0 until something sets it.
	 */
	public long totalMem;
	public float appUseCpuPercent = -1.0f;
	float cpuPercent = -1.0f;
	long appJiffiesPerSec = -1;
	/**
	 * The per-core lists start empty rather than null, so readers can iterate them before any
	 * sample arrives.
	 */
	List<Float> cpuPercentList = new ArrayList<Float>();
	List<Long> cpuCurFreqList = new ArrayList<Long>();
	long cpuCurFreq= -1;
	long appNetDataSend=-1;
	long appNetDataRecv = -1;
	long netDataSend = -1;
	long netDataRecv = -1;
	float batteryPercent = -1.0f;
	float batteryMA = -1.0f;
	float batteryTemperature = -1.0f;
	float cpuTemperature = -1.0f;
	float voltage = -1.0f;
	String heapData = "N/A";
	String dbgInfo="";
	String flag="";
	float gpuPercent = -1.0f;
	/**
	 * Prints every field except totalMem; gpuPercent is appended without a leading comma.
	 */
	@Override
	public String toString() {
		return "PerfData [time=" + time + ", activityName=" + activityName
				+ ", fps=" + fps + ", appUsePss=" + appUsePss
				+ ", appUsePssPercent=" + appUsePssPercent + ", appUseRss="
				+ appUseRss + ", appUseRssPercent=" + appUseRssPercent
				+ ", appUseUss=" + appUseUss + ", appUseUssPercent="
				+ appUseUssPercent + ", appUseVss=" + appUseVss
				+ ", appUseVssPercent=" + appUseVssPercent + ", leftMem="
				+ leftMem + ", appUseCpuPercent=" + appUseCpuPercent
				+ ", cpuPercent=" + cpuPercent + ", appJiffiesPerSec="
				+ appJiffiesPerSec + ", cpuPercentList=" + cpuPercentList
				+ ", cpuCurFreqList=" + cpuCurFreqList + ", cpuCurFreq="
				+ cpuCurFreq + ", appNetDataSend=" + appNetDataSend
				+ ", appNetDataRecv=" + appNetDataRecv + ", netDataSend="
				+ netDataSend + ", netDataRecv=" + netDataRecv
				+ ", batteryPercent=" + batteryPercent + ", batteryMA="
				+ batteryMA + ", batteryTemperature=" + batteryTemperature
				+ ", cpuTemperature=" + cpuTemperature + ", voltage=" + voltage
				+ ", heapData=" + heapData + ", dbgInfo=" + dbgInfo + ", flag="
				+ flag + "gpuPercent = " + gpuPercent + "]";
	}
	
	
}
