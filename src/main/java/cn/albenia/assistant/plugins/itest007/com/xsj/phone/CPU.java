/*
 * Reads CPU details on Android from procfs and sysfs: the model name from /proc/cpuinfo, the core
 * list and count from the cpuN directories under Constants.CPU_DIR_PATH, and cpu0's min, max and
 * current frequency from its cpufreq files. Usage figures are tick deltas. The constructor records
 * a baseline of total ticks, app ticks and per-core counter lines. Each Update, and each
 * getCpuInfo since it calls Update, reads fresh counters, turns the change since the last sample
 * into percentages, and keeps the new readings as the next baseline.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.phone;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CPU {
	/**
	 * Overwritten in the constructor by the cpuN directory count, which is 0 if the directory
	 * cannot be listed.
	 */
	private int m_nCpuCnt = 1;
	private long m_nCpuMinFreq = 0;
	private long m_nCpuMaxFreq = 0;
	private long m_nTotalCpuTime = 0;
	private long m_nAppCpuTime = 0;
	/**
	 * -1 means no rate has been computed yet; it is replaced by the first Update.
	 */
	private float m_fAppCpuRate = -1.0f;
	
	private String m_szCpuName;
	/**
	 * Core directory names accepted by CpuFilter; its size fixes the length of the three per-core
	 * arrays.
	 */
	private ArrayList<String> m_cpuList = new ArrayList<String>();
	private float[] m_cpuRate = null;			//CPU利用率
	private long[] m_cpuTotalTime = null;	//CPU总时间
	private long[] m_cpuUserTime = null;	//CPU用户态运行时间
	/**
	 * Raw per-core counter lines from the last sample, in file order; index i is paired with index
	 * i of the per-core arrays.
	 */
	private ArrayList<String> m_arrCpuTime = new ArrayList<String>();
	
	public CPU()
	{
		m_szCpuName = __getCpuName();
		
		m_nCpuCnt = __getCpuCount();
		m_nCpuMinFreq = __getCpuMinFreq();
		m_nCpuMaxFreq = __getCpuMaxFreq();
		
		m_nTotalCpuTime = getTotalCpuTime();
		m_nAppCpuTime = getAppCpuTime();
		
		// Must run before the arrays below are allocated, because their length comes from
		// m_cpuList.
		getCpuList();
		
		m_cpuRate = new float[m_cpuList.size()];
		m_cpuTotalTime = new long[m_cpuList.size()];
		m_cpuUserTime = new long[m_cpuList.size()];
		
		//init to zero
		int i;
		for (i=0; i<m_cpuRate.length; i++)
			m_cpuRate[i] = 0.0f;
		for (i=0; i<m_cpuTotalTime.length; i++)
			m_cpuTotalTime[i] = 0;
		for (i=0; i<m_cpuUserTime.length; i++)
			m_cpuUserTime[i] = 0;
		
		// A first-time pass only stores baselines and marks each rate -1, since a rate needs two
		// samples.
		UpdateCpuXRate(true);
	}

	public String getCpuName()
	{
		return m_szCpuName;
	}
	
	public int getCpuCount()
	{
		return m_nCpuCnt;
	}
	
	public long getCpuMaxFreq()
	{
		return m_nCpuMaxFreq;
	}
	
	public long getCpuMinFreq()
	{
		return m_nCpuMinFreq;
	}
	
	private String __getCpuName() {
		BufferedReader reader = null;
		try {
			// 读取CPU信息
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Takes the first line containing either key and splits on the colon and following
				// whitespace with limit 2, so a value that itself contains a colon is kept whole;
				// "N/A" if no line matches.
				if(line.contains("model name") || line.contains("Processor"))
				{
					String[] infoLine = line.split(":\\s+", 2);
					return infoLine[1];
				}
			}
			
			return "N/A";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "N/A";
		} catch (IOException e) {
			e.printStackTrace();
			return "N/A";
		}
		finally {
			if(reader != null)
			{
				try { 
					reader.close(); 
				} 
				catch (IOException e) {} 
			}
		}
	}

	private int __getCpuCount()
	{
		try
		{
			// Get directory containing CPU info
			File dir = new File(Constants.CPU_DIR_PATH);
			// listFiles returns null when the directory cannot be read, and the resulting
			// exception is caught, giving 0.
			File[] files = dir.listFiles(new CpuFilter());
			Log.d(Constants.TAG, "CPU Count: "+ files.length);  
			return files.length;
		}
		catch(Exception e)
		{
			Log.d(Constants.TAG, "CPU Count: Failed.");
			e.printStackTrace();
			return 0;
		}
	}
	
	private long __getCpuMaxFreq() {
		long nCpuMaxFreq = 0;
		BufferedReader reader = null;
		try {
			// 读取CPU信息
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String line = reader.readLine();
			nCpuMaxFreq = Long.parseLong(line.trim());
			return nCpuMaxFreq;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return nCpuMaxFreq;
		} catch (IOException e) {
			e.printStackTrace();
			return nCpuMaxFreq;
		}
		finally {
			if(reader != null)
			{
				try { 
					reader.close(); 
				} 
				catch (IOException e) {} 
			}
		}
	}

	/**
	 * Unlike min and max, this value is not cached and is read again on each call.
	 */
	public static long getCpuCurFreq() {
		long nCpuCurFreq = 0;
		BufferedReader reader = null;
		try {
			// 读取CPU信息
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
			String line = reader.readLine();
			nCpuCurFreq = Long.parseLong(line.trim());
			return nCpuCurFreq;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return nCpuCurFreq;
		} catch (IOException e) {
			e.printStackTrace();
			return nCpuCurFreq;
		}
		finally {
			if(reader != null)
			{
				try { 
					reader.close(); 
				} 
				catch (IOException e) {} 
			}
		}
	}
	
	private long __getCpuMinFreq() {
		long nCpuMinFreq = 0;
		BufferedReader reader = null;
		try {
			// 读取CPU信息
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
			String line = reader.readLine();
			nCpuMinFreq = Long.parseLong(line.trim());
			return nCpuMinFreq;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return nCpuMinFreq;
		} catch (IOException e) {
			e.printStackTrace();
			return nCpuMinFreq;
		}
		finally {
			if(reader != null)
			{
				try { 
					reader.close(); 
				} 
				catch (IOException e) {} 
			}
		}
	}
	
	/**
	 * Returns utime plus stime (tokens 13 and 14 of /proc/<pid>/stat) for any pid, or -1 if the
	 * file cannot be read.
	 */
	public long ReadCpuStat(int pid)
	{
	    String mPid = Integer.toString(pid);

	    String[]  cpuInfoArray = null;
	    long processCpuTime = -1;

	    String fileName = "/proc/"+mPid+"/stat";
	    RandomAccessFile randomAccessFile = null;
	    try 
	    {
	      randomAccessFile = new RandomAccessFile(fileName, "r");
	      StringBuffer toolStr = new StringBuffer();
	      toolStr.setLength(0);
	      
	      String str = null;
	      while ((str = randomAccessFile.readLine()) != null) 
	      {
	          toolStr.append(str + "\n");
	      }
	      
	      String temp = toolStr.toString();
	      cpuInfoArray = temp.split(" ");

	      long uTime = Long.parseLong(cpuInfoArray[13]);
	      long sTime = Long.parseLong(cpuInfoArray[14]);
	      processCpuTime = uTime + sTime;
	    } 
	    catch (FileNotFoundException e) 
	    {
	    	Log.e(Constants.TAG,"FileNotFoundException: "+ e.getMessage());
	    	e.printStackTrace();
	    } 
	    catch (IOException e) 
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	    	if(randomAccessFile != null)
	    	{
			try 
			{
				randomAccessFile.close();
			} 
			catch (IOException e) {}
	    	}
	    }

	    return processCpuTime;
	}
	
	/** 获取系统总CPU使用时间
	 * @return 系统CPU总的使用时间
	 */
	private static long getTotalCpuTime() {
		String[] cpuInfos = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(Constants.CPU_USE_RATE_PATH)), 1000);
			String load = reader.readLine();
			cpuInfos = load.split(" ");
			// Sums tokens 2 to 8 of the first line split on single spaces; tokens 100, 5, 50,
			// 1000, 2, 3, 4 give 1164. Any failure returns 0.
			long totalCpu = Long.parseLong(cpuInfos[2])
					+ Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
					+ Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
					+ Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
			return totalCpu;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		return 0;
	}

	/** 获取应用占用的CPU时间
	 * @return 应用占用的CPU总时间
	 */
	private static long getAppCpuTime() {
		// 获取应用占用的CPU时间
		String[] cpuInfos = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/" + Constants.pid + "/stat")),
					1000);
			String load = reader.readLine();
			cpuInfos = load.split(" ");
			// Tokens 13 to 16 of the stat line for Constants.pid are summed, covering the
			// process's own user and system time and that of its waited-for children.
			long appCpuTime = Long.parseLong(cpuInfos[13])
					+ Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
					+ Long.parseLong(cpuInfos[16]);
			return appCpuTime;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		return 0;
	}
	
	private void getCpuList()
	{
		try {
			m_cpuList.clear();
			
			File dir = new File(Constants.CPU_DIR_PATH);
			File[] files = dir.listFiles(new CpuFilter());
			for(int i=0; i<files.length; i++)
			{
				m_cpuList.add(files[i].getName());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Falls back to a single "cpu0" entry, so one rate slot still exists when the
			// directory cannot be listed.
			m_cpuList.add("cpu0");
		}
	}
	
	private void UpdateAppCpuRate()
	{
		long cpuTime = 0;
		long appTime = 0;
		
		try
		{
			cpuTime = getTotalCpuTime();
			appTime = getAppCpuTime();
			// Percentage of all CPU ticks used by the app since the last sample: previous total
			// 1000 and app 50, now 1200 and 80, gives 100*30/200 = 15.0. Float division means an
			// unchanged total yields NaN or Infinity rather than an exception.
			m_fAppCpuRate = 100.0f * (float)(appTime - m_nAppCpuTime) / (float)(cpuTime - m_nTotalCpuTime);
		}
		catch(Exception e)
		{
			m_fAppCpuRate = -1.0f;
		}
		finally
		{
			// The baseline is replaced whatever the outcome, so each rate covers only the interval
			// since the previous call.
			m_nAppCpuTime = appTime;
			m_nTotalCpuTime = cpuTime;
		}
	}
	
	private boolean ReadCpuXTime()
	{
		BufferedReader reader = null;
		try {
			m_arrCpuTime.clear();
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(Constants.CPU_USE_RATE_PATH)), 1000);

			String line = null;
			
			// Reading stops at the first line not starting with "cpu", which assumes the cpu lines
			// come first in the file.
			while ((line = reader.readLine()) != null)
			{
				if(line.startsWith("cpu"))
				{
					String[] parts = line.split(" ", 2);
					// The name must be longer than "cpu", so the aggregate line is skipped and
					// only per-core lines such as "cpu0" are kept.
					if(parts[0].length()>3)
						m_arrCpuTime.add(line);
				}
				else
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The list was already cleared, so after a failure it stays empty.
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}
		
		return true;
	}
	
	private void UpdateCpuXTime(boolean bFirstTime)
	{
		if(!bFirstTime)
		{
			// Rate is user ticks over all ticks since the last sample: user 200 to 260 and total
			// 1000 to 1400 give 100*60/400 = 15.0. Both bounds are checked because the number of
			// lines and the number of directories can differ.
			for(int i=0; i<m_arrCpuTime.size() && i<m_cpuRate.length; i++)
			{
				CpuXTime ct = new CpuXTime(m_arrCpuTime.get(i));
				m_cpuRate[i] = 100.0f * (float)(ct.getUserTime() - m_cpuUserTime[i]) / (float)(ct.getTotalTime() - m_cpuTotalTime[i]);
				m_cpuTotalTime[i] = ct.getTotalTime();
				m_cpuUserTime[i] = ct.getUserTime();
			}
		}
		else
		{
			for(int i=0; i<m_arrCpuTime.size() && i<m_cpuRate.length; i++)
			{
				CpuXTime ct = new CpuXTime(m_arrCpuTime.get(i));
				m_cpuTotalTime[i] = ct.getTotalTime();
				m_cpuUserTime[i] = ct.getUserTime();
				m_cpuRate[i] = -1.0f;
			}
		}
	}
	
	//更新cpu利用率
	private void UpdateCpuXRate(boolean bFirstTime)
	{
		// On a read failure every rate is set to -1 and the baselines are left unchanged, so the
		// next successful sample measures from the older baseline.
		if(!ReadCpuXTime())
		{
			for(int i=0; i<m_cpuRate.length; i++)
				m_cpuRate[i] = -1.0f;
		}
		else
			UpdateCpuXTime(bFirstTime);
	}
	
	/** 更新实时数据
	 */
	public void Update()
	{
		// The app rate is computed before the per-core rates. Both use the time since the previous
		// Update or the constructor.
		UpdateAppCpuRate();
		UpdateCpuXRate(false);
	}
	
	/** 取实时数据
	 * @return 实时的CPU利用率等数据
	 */
	public String getCpuInfo()
	{
		StringBuffer buf = new StringBuffer();
		
		// Sampling happens here, so calling this twice in quick succession reports rates over a
		// very short interval.
		Update();
		
		buf.setLength(0);
		buf.append    ("CpuName:"+getCpuName() + "\r\n");
		buf.append        ("CpuCount:" + Integer.toString(getCpuCount()) + "\r\n");
		buf.append        ("CpuCurFreq:" + Long.toString(getCpuCurFreq()) + "Hz\r\n");
		buf.append        ("CpuMinFreq:" + Long.toString(getCpuMinFreq()) + "Hz\r\n");
		buf.append        ("CpuMaxFreq:" + Long.toString(getCpuMaxFreq()) + "Hz\r\n");
		buf.append        ("CpuRate:" + Float.toString(m_fAppCpuRate) + "%\r\n");
		
		int i, j;
		for(j=0; j<m_arrCpuTime.size(); j++)
		{
			buf.append (m_arrCpuTime.get(j) + "\r\n");
		}
		// cnt1 is the number of per-core lines kept; cnt2 is the token count of the first of them.
		buf.append ("cnt1:" + Integer.toString(m_arrCpuTime.size()) +"\r\n");
		buf.append ("cnt2:" + Integer.toString(m_arrCpuTime.get(0).split(" ").length) + "\r\n");
		
		for(i=0; i<m_cpuList.size(); i++)
		{
			// A rate that was never computed prints as -1.0, and a zero-tick interval can print as
			// NaN.
			String cr = Float.toString(m_cpuRate[i]);
			if(cr.contains("NaN"))
			{

			}
			buf.append (m_cpuList.get(i)+":" + cr + "\r\n");
		}
		
		return buf.toString();
	}
	
	/** 用于筛选cpu目录（CPU数量及列表获取）
	 *
	 */
    private class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu", followed by a number
            if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Parses one per-core counter line. Token 1 is taken as user time, and tokens 1 to 7 are
     * summed as the total used as the rate's denominator.
     */
    private class CpuXTime
    {
    	private Long m_useTime;
    	private Long m_totalTime;
    	
    	public CpuXTime(String data)
    	{
			String[] fields = data.split(" ");
    		m_useTime = Long.parseLong(fields[1]); // 各核的行在核名后只有一个空格，fields[1]即用户态时间
    		m_totalTime = Long.parseLong(fields[1]) + Long.parseLong(fields[2]) + Long.parseLong(fields[3]) +
    				Long.parseLong(fields[4]) + Long.parseLong(fields[5]) + Long.parseLong(fields[6]) + Long.parseLong(fields[7]);
    	}
    	
    	public Long getUserTime()
    	{
    		return m_useTime;
    	}
    	
    	public Long getTotalTime()
    	{
    		return m_totalTime;
    	}
    }
}
