/*
 * Gives object-style access to the test and report counters and the current report path, all held
 * as static fields of PublicData. The singleton keeps no state of its own, so every accessor reads
 * or writes the shared values directly.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

import cn.albenia.assistant.plugins.itest007.perf.PublicData;

public class ConfigureReport {
	private static ConfigureReport configure;

	private ConfigureReport() {

	}

	public static ConfigureReport GettInstance() {
		if (configure == null) {
			configure = new ConfigureReport();
		}
		return configure;
	}

	public int getTestTimer() {
		return PublicData.m_finishTestTimer;
	}

	public void setTestTimer( int testTimer) {
		PublicData.m_finishTestTimer = testTimer;
	}

    public int getReportTimer() {
        return PublicData.m_reportTimer;
    }

  public void setReportTimer(int reportTimer) {
        PublicData.m_reportTimer = reportTimer;
    }

	public void addTestTimer() {
		// Changes the shared value in place; subTestTimer takes one step back.
		++PublicData.m_finishTestTimer;
	}

	public void subTestTimer() {
		--PublicData.m_finishTestTimer;
	}

	public void addReporttimer() {
		++PublicData.m_reportTimer;
	}

    public void setCurrentReportPath(String path){
        PublicData.current_report_filepath = path;
    }

}
