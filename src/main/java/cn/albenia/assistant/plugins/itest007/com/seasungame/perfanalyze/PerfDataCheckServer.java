/*
 * Classifies each PerfData sample as normal, warming or error. It calls the callback only when a
 * problem persists or clears. check runs pricheck, moves the old state into lastState, and keeps
 * separate run counters for warming and error samples; these counters decide when the callback
 * fires. message is shared state: pricheck writes it and check passes it on, so the two must run
 * in that order on one thread.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.support.annotation.NonNull;

public class PerfDataCheckServer {
	public enum CheckState
	{
		normal, warming, error
	}
	
	private CheckServerCallBack callBack;
	private CheckState state = CheckState.normal;
	private CheckState lastState = CheckState.normal;
	private String message;
	int warmingNum=0;
	int errorNun=0;
	
	public PerfDataCheckServer(CheckServerCallBack callBack) {
		super();
		this.callBack = callBack;
	}

	public interface  CheckServerCallBack
	{
		public void PerDataCheckCallBack(CheckState stat, String Message);
	}
	
	/**
	 * Trace: twenty warming samples in a row raise warmingNum to 20 and fire one warming callback.
	 * The counter then drops to 1, so the next report comes after 19 more warming samples. With no
	 * callback the counters are not wound back and keep growing.
	 */
	public void check(PerfData data) {
		CheckState tmpState = pricheck(data);
		lastState = state;
		state = tmpState;
		
		if(state == CheckState.normal)
		{
			warmingNum = 0;
			errorNun = 0;
		}
		
		//以下处理为如果最后的状态与新的状态不一样，则重置计数，重新开始
		if(lastState == CheckState.error && state == CheckState.warming)
			errorNun = 0;
		
		if(state == CheckState.warming)
			warmingNum++;
		else if(state == CheckState.error)
			errorNun++;
		
		// Both counters are zero only after a normal sample. This reports recovery once, on the
		// first normal sample after a problem, with a null message.
		if(warmingNum==0 && errorNun==0)
		{
			if(callBack!=null && lastState!=CheckState.normal)
				callBack.PerDataCheckCallBack(state, null);
		}
		else if(warmingNum>=20)
		{
			if(callBack!=null)
			{
				callBack.PerDataCheckCallBack(CheckState.warming, message);
				warmingNum = 1;
			}
		}
		else if(errorNun>=20)
		{
			if(callBack!=null)
			{
				callBack.PerDataCheckCallBack(CheckState.error, message);
				errorNun = 1;
			}
		}
	}
	
	private CheckState pricheck(@NonNull PerfData data) {
		// Every test runs and none returns early, so the last failing test sets both state and
		// message. The error tests follow the warning tests, so any error outranks a warning.
		CheckState tmpReturnState = CheckState.normal;
		if(data.appNetDataRecv<=0)
		{
			tmpReturnState = CheckState.warming;
			message = "appNetDataRecv <= 0";
		}
		if(data.appNetDataSend<=0)
		{
			tmpReturnState = CheckState.warming;
			message = "appNetDataSend <= 0";
		}
		if(data.netDataRecv<=0)
		{
			tmpReturnState = CheckState.warming;
			message = "netDataRecv <= 0";
		}
		if(data.netDataSend<=0)
		{
			tmpReturnState = CheckState.warming;
			message = "netDataSend <= 0";
		}
		
		
		// Only 0 and the -1 default count as missing here; the other fields fail on any value of
		// zero or below.
		if(data.appUsePss==0 || data.appUsePss==-1)
		{
			tmpReturnState = CheckState.error;
			message = "appUsePss <= 0";
		}
		if(data.appUsePssPercent<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUsePssPercent <= 0";
		}
		if(data.appUseRss<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUseRss <= 0";
		}
		if(data.appUseRssPercent<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUseRssPercent <= 0";
		}
		if(data.appUseVss<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUseVss <= 0";
		}
		if(data.appUseVssPercent<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUseVssPercent <= 0";
		}
		if(data.appUseUss<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUseUss <= 0";
		}
		if(data.appUseUssPercent<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUseUssPercent <= 0";
		}
		
		
		if(data.leftMem<=0)
		{
			tmpReturnState = CheckState.error;
			message = "leftMem <= 0";
		}
		
		if(data.appUseCpuPercent<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appUseCpuPercent <= 0";
		}
		if(data.cpuPercent<=0)
		{
			tmpReturnState = CheckState.error;
			message = "cpuPercent <= 0";
		}
		if(data.appJiffiesPerSec<=0)
		{
			tmpReturnState = CheckState.error;
			message = "appJiffiesPerSec <= 0";
		}

		
		if(data.cpuCurFreq<=0)
		{
			tmpReturnState = CheckState.error;
			message = "cpuCurFreq <= 0";
		}
		
		
		if(data.batteryPercent<=0)
		{
			tmpReturnState = CheckState.error;
			message = "batteryPercent <= 0";
		}
		if(data.batteryTemperature<=0)
		{
			tmpReturnState = CheckState.error;
			message = "batteryTemperature <= 0";
		}
		if(data.cpuTemperature<=0)
		{
			tmpReturnState = CheckState.error;
			message = "cpuTemperature <= 0";
		}
		
		return tmpReturnState;
	}
	
}
