/*
 * Loads a performance log whose path arrives in the "LogFilename" intent extra and plots it as
 * line charts with show/hide toggles. ReadJsonFile merges the file's lines into one object with a
 * "baseinfo" object and a "datalist" array, and writes that object out through Save2File. onCreate
 * then stores the array in m_jsDataList and builds the x-axis labels in m_xVals from each record's
 * "Time". The Display* methods read both fields, so they must run only after those two are set.
 * Each chart draws one line per key, and point i comes from record i of the list.
 */
package cn.albenia.assistant.plugins.itest007.perf;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.ProcessInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayReport extends Activity {
	public final static String baseinfo = "baseinfo";
	public final static String datalist = "datalist";
	/**
	 * The click handlers compare a label's current text with mHide to decide whether its section
	 * is showing, then swap in the other constant.
	 */
	public final static Spanned mHide = Html.fromHtml("<u>隐藏</u>"); 
	public final static Spanned mShow = Html.fromHtml("<u>显示</u>"); 
	/**
	 * Chooses between getInt and getDouble when a chart reads its keys; any other value falls
	 * through to getDouble.
	 */
	private final static int KEYTYPE_INT = 1;
	private final static int KEYTYPE_DOUBLE = 2;
	/**
	 * Index 0 is the overall CPU figure and indexes 1 to 8 are single cores; each key array lines
	 * up by index with the label array after it, so the two must keep the same length.
	 */
	private final static String[] mCPUkey = {"CpuPercent", "Cpu0Percent", "Cpu1Percent", "Cpu2Percent",
		"Cpu3Percent", "Cpu4Percent", "Cpu5Percent", "Cpu6Percent", "Cpu7Percent"};
	private final static String[] mCPUDetail = {"Cpu(%)", "Cpu0(%)", "Cpu1(%)", "Cpu2(%)",
		"Cpu3(%)", "Cpu4(%)", "Cpu5(%)", "Cpu6(%)", "Cpu7(%)"};
	private final static String[] mCpuFreqkey = {"CpuCurFreq", "Cpu0CurFreq", "Cpu1CurFreq", "Cpu2CurFreq",
		"Cpu3CurFreq", "Cpu4CurFreq", "Cpu5CurFreq", "Cpu6CurFreq", "Cpu7CurFreq"};
	private final static String[] mCpuFreqDetail = {"CPU频率(Hz)", "CPU0频率(Hz)", "CPU1频率(Hz)", "CPU2频率(Hz)",
		"CPU3频率(Hz)", "CPU4频率(Hz)", "CPU5频率(Hz)", "CPU6频率(Hz)", "CPU7频率(Hz)"};
	private final static String[] mMEMkey = {"AppUseVSS", "AppUseRSS", "AppUsePSS", "AppUseUSS", "LeftMem"};
	private final static String[] mMEMDetail = {"VSS(k)", "RSS(k)", "PSS(k)", "USS(k)", "剩内存(k)"};
	private final static String[] mMEMkeyPer = {"AppUseRSSPercent", "AppUsePSSPercent", "AppUseUSSPercent"};
	private final static String[] mMEMDetailPer = {"RSS(%)", "PSS(%)", "USS(%)"};
	private final static String[] mNetkey = {"AppNetDataSend", "AppNetDataRecv", "NetDataSend", "NetDataRecv"};
	private final static String[] mNetDetail = {"AppTx(B)", "AppRx(B)", "Tx(B)", "Rx(B)"}; 
	private final static String[] mTempkey = {"CpuTemperature", "BatteryTemperature"};
	private final static String[] mTempDetail = {"CPU温度", "电池温度"};
	private final static String[] mBatPerkey = {"BatteryPercent"};
	private final static String[] mBatPerDetail = {"电量(%)"};

	private LineChart m_cpuLineChart = null;
	private LineChart m_cpuFreqLineChart = null;	
	private LineChart m_memLineChart = null;
	private LineChart m_memPerLineChart = null;
	private LineChart m_netLineChart = null;
	private LineChart m_tempLineChart = null;
	private LineChart m_lineChartBatteryPercent = null;
	private LinearLayout m_layoutMEM = null;
	private JSONObject m_jsAllData = null;
	private JSONArray m_jsDataList = null;
	private ArrayList<String> m_xVals = null;
	private TextView m_tvCpuHide = null;
	private TextView m_tvMemHide = null;
	private TextView m_tvNetHide = null;
	private TextView m_tvTempHide = null;
	private TextView m_tvBatPerHide = null;
	private TextView m_tvBaseInfoHide = null;
	private LinearLayout m_layAppBaseInfo = null;
	private ImageButton m_btnAppIcon = null;
	private TextView m_tvAppName = null;

	/**
	 * Ten colours, picked by series index plus a start offset, so that sum must stay below 10; a
	 * nine-key CPU chart uses 0 to 8.
	 */
	private int[] mLineColors = {ColorTemplate.VORDIPLOM_COLORS[0], ColorTemplate.VORDIPLOM_COLORS[1],
			ColorTemplate.VORDIPLOM_COLORS[2], ColorTemplate.VORDIPLOM_COLORS[3], ColorTemplate.VORDIPLOM_COLORS[4],
			ColorTemplate.COLORFUL_COLORS[0], ColorTemplate.COLORFUL_COLORS[1], ColorTemplate.COLORFUL_COLORS[2], 
			ColorTemplate.COLORFUL_COLORS[3], ColorTemplate.COLORFUL_COLORS[4]};	
	
	/**
	 * Writes the merged JSON to a new ".log" file named from getSDPath, the user id and
	 * getCurTime, using the default charset; errors are printed and swallowed so loading carries
	 * on.
	 */
	private void Save2File(String strBuffer) {
		try {
			String strFile = SelectFolderActivity.getSDPath() + "/" + User_message.getUid() + "-" + PublicData.getCurTime() + ".log";
			File f = new File(strFile);
			FileOutputStream fout = new FileOutputStream(f);
			OutputStreamWriter writer = new OutputStreamWriter(fout);
			writer.write(strBuffer);	
			writer.close();
			fout.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null on any read or parse failure, and onCreate stops on that. Each line must be a
	 * JSON object whose "uploaddata" array holds the payload at index 1.
	 */
	private JSONObject ReadJsonFile(String strFile) {
		JSONObject jsRetObj = null;
		FileReader fr = null;
		JSONObject jsAppBase = null;
		StringBuffer strBuffer = null;
		
		try {
			File f = new File(strFile);
			fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			String strLine;

			// First line carries the base info; following lines carry data lists merged into one array
			while((strLine = br.readLine()) != null) {
				// Only the first line is treated as base info; every later line adds data records.
				if(null == jsAppBase) {
					JSONObject jsObj = new JSONObject(strLine);
					jsObj = jsObj.getJSONArray("uploaddata").getJSONObject(1);
					strLine = jsObj.getJSONObject("baseinfo").toString();
					jsAppBase = new JSONObject(strLine);
					continue;
				}
				JSONObject jsObj = new JSONObject(strLine);
				jsObj = jsObj.getJSONArray("uploaddata").getJSONObject(1);
				strLine = jsObj.getJSONArray("datalist").toString();
				// Merges the lines' arrays by string editing. For example, "[{a},{b}]" becomes
				// "[{a},{b}", a following "[{c}]" becomes ",{c}", and the closing "]" gives
				// "[{a},{b},{c}]".
				if(null == strBuffer){
					strBuffer = new StringBuffer();
					strLine = strLine.replace("]", "");
					strBuffer.append(strLine);
				} else {
					strLine = strLine.replace("[", ",").replace("]", "");
					strBuffer.append(strLine);
				}
					
			}
			// A file with only the base-info line ends up as "[]", an empty data list.
			if(null == strBuffer) { // 只有基本信息，没有数据
				strBuffer = new StringBuffer("[");
			}
			strBuffer.append("]");
			jsRetObj = new JSONObject();
			jsRetObj.put(baseinfo, jsAppBase);
			jsRetObj.put(datalist, new JSONArray(strBuffer.toString()));
			// The merged object is written out before it is returned, and the caller keeps using
			// the same object.
			Save2File(jsRetObj.toString());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the FileReader also covers the BufferedReader that wraps it.
			try { if(null != fr) { fr.close(); } } catch(Exception e) {} 
		}

		return jsRetObj;
	}
	/**
	 * Pinch zoom is off, so the x and y axes scale separately; the legend sits to the right so the
	 * line labels do not cover the data.
	 */
	private void InitLineChart(LineChart mChart) {
		mChart.setDrawGridBackground(false);
		mChart.setDescription("");
		mChart.setHighlightEnabled(true);
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(false);
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);	
	}
	/**
	 * Builds one data set per key, labelled with mDetail at the same index. Each value is
	 * multiplied by nScale: a stored 0.42 with scale 100 plots as 42. If any record lacks a key, a
	 * JSONException ends the method with false, and the chart gets no data from this call.
	 */
	private boolean DisplayBase(LineChart mChart, final String[]  mkey, final String[] mDetail, final int nKeyType, final int nScale, int nColorStartIdx) {
		boolean bRet = true;
		
		try {
			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
			LineDataSet d;
			
			for(int nIdx = 0; nIdx < mkey.length; nIdx++) {
				ArrayList<Entry> values = new ArrayList<Entry>();
				for (int i = 0; i < m_jsDataList.length(); i++) {
					double val = 0;
					switch(nKeyType) {
					case KEYTYPE_INT:
						val = m_jsDataList.getJSONObject(i).getInt(mkey[nIdx]);
						break;
					case KEYTYPE_DOUBLE:
					default:
						val = m_jsDataList.getJSONObject(i).getDouble(mkey[nIdx]);
						break;
					}
					// The cast applies to val before the multiply, and the entry's x index i
					// matches label i in m_xVals.
					values.add(new Entry((float) val * nScale, i));
				}
				d = new LineDataSet(values, mDetail[nIdx]);
				d.setLineWidth(2.5f);
				d.setCircleSize(4f);
				int color = mLineColors[nIdx+nColorStartIdx];
				d.setColor(color);
				d.setCircleColor(color);
				dataSets.add(d);
			}
			LineData data = new LineData(m_xVals, dataSets);
			mChart.setData(data);
		} catch(JSONException e) {
			e.printStackTrace();
			bRet = false;
		} 
		
		return bRet;
	}
	/**
	 * Draws CPU usage as percentages, with one line for the overall figure plus one per core.
	 */
	private boolean DisplayCPU() {
	    boolean bRet = true;
		try {
			int nCpuCnt = m_jsAllData.getJSONObject(baseinfo).getInt("CpuThreadCnt");
			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
			LineDataSet d;
			// The bound is inclusive, so CpuThreadCnt = 4 draws indexes 0 to 4, which is the
			// overall line plus Cpu0 to Cpu3. The min keeps nIdx within the nine keys.
			for (int nIdx = 0; nIdx <= Math.min(nCpuCnt, mCPUkey.length - 1); nIdx++) { // 最多显示8个核
				ArrayList<Entry> values = new ArrayList<Entry>();
				for (int i = 0; i < m_jsDataList.length(); i++) {
					double val = m_jsDataList.getJSONObject(i).getDouble(mCPUkey[nIdx]);
					values.add(new Entry((float) val * 100, i));
				}
				d = new LineDataSet(values, mCPUDetail[nIdx]);
				d.setLineWidth(2.5f);
				d.setCircleSize(4f);
				int color = mLineColors[nIdx];
				d.setColor(color);
				d.setCircleColor(color);
				dataSets.add(d);
			}
			LineData data = new LineData(m_xVals, dataSets);
			m_cpuLineChart.setData(data);

		} catch(JSONException e) {
			e.printStackTrace();
			bRet = false;
		}
		
	    return bRet;
	}
	/**
	 * Gives the same series count as DisplayCPU by taking min(CpuThreadCnt + 1, key count). Unlike
	 * DisplayBase, a missing key still leaves the chart with the lines built before the failure.
	 */
	private boolean DisplayCPUfreq(LineChart mChart, final String[]  mkey, final String[] mDetail, final int nKeyType, final int nScale, int nColorStartIdx) {
	    boolean bRet = true;		
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		LineDataSet d;
		
		try {
			int nCpuCnt = Math.min(m_jsAllData.getJSONObject(baseinfo).getInt("CpuThreadCnt") + 1, mkey.length);

			for (int nIdx = 0; nIdx < nCpuCnt; nIdx++) {
				ArrayList<Entry> values = new ArrayList<Entry>();
				for (int i = 0; i < m_jsDataList.length(); i++) {
					double val = 0;
					switch(nKeyType) {
					case KEYTYPE_INT:
						val = m_jsDataList.getJSONObject(i).getInt(mkey[nIdx]);
						break;
					case KEYTYPE_DOUBLE:
					default:
						val = m_jsDataList.getJSONObject(i).getDouble(mkey[nIdx]);
						break;
					}
					values.add(new Entry((float) val * nScale, i));
				}
				d = new LineDataSet(values, mDetail[nIdx]);
				d.setLineWidth(2.5f);
				d.setCircleSize(4f);
				int color = mLineColors[nIdx+nColorStartIdx];
				d.setColor(color);
				d.setCircleColor(color);
				dataSets.add(d);
			}
			LineData data = new LineData(m_xVals, dataSets);
			mChart.setData(data);
		} catch(JSONException e)   {
			e.printStackTrace();
			// Shows the data sets completed before the failing record, so the chart is not left
			// empty.
			LineData data = new LineData(m_xVals, dataSets);
			mChart.setData(data);
			bRet = false;
		}
	    return bRet;
		
	}
	private boolean DisplayCPUCurFreq() {
		// Frequencies are read as integers and plotted unscaled, with colours starting at index 0.
		return DisplayCPUfreq(m_cpuFreqLineChart, mCpuFreqkey, mCpuFreqDetail, KEYTYPE_INT, 1, 0);	
	}

	/**
	 * Both calls are stored before they are combined, so the percentage chart is still drawn when
	 * the first chart fails; a plain && would skip the second call.
	 */
	private boolean DisplayMEM() {
		boolean memOk = DisplayBase(m_memLineChart, mMEMkey, mMEMDetail, KEYTYPE_INT, 1, 0);
		// The percentage series start at colour 1, so RSS% shares RSS's colour from the chart
		// above.
		boolean memPerOk = DisplayBase(m_memPerLineChart, mMEMkeyPer, mMEMDetailPer, KEYTYPE_DOUBLE, 100, 1);
		return memOk && memPerOk;
	}
	private boolean DisplayNet() {
	    return DisplayBase(m_netLineChart, mNetkey, mNetDetail, KEYTYPE_INT, 1, 0);
	}
	
	private boolean DisplayTemperature() {
		return DisplayBase(m_tempLineChart, mTempkey, mTempDetail, KEYTYPE_DOUBLE, 1, 0);		
	}
	private boolean DisplayBatteryPercent() {
		// Scaled by 100 the same way as the memory percentages, so a stored fraction plots as a
		// percent.
		return DisplayBase(m_lineChartBatteryPercent, mBatPerkey, mBatPerDetail, KEYTYPE_DOUBLE, 100, 0);
	}
	
	/**
	 * Needs m_tvBaseInfoHide, m_layAppBaseInfo, m_btnAppIcon and m_tvAppName bound first, which
	 * onCreate does just before calling this.
	 */
	private void InitBaseInfo() {
		m_tvBaseInfoHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				if(tv.getText().equals(mHide)) {
					tv.setText(mShow);
					m_layAppBaseInfo.setVisibility(View.GONE);
				} else {
					tv.setText(mHide);
					m_layAppBaseInfo.setVisibility(View.VISIBLE);
				}
			}
		});
		
		try {
			JSONObject js = m_jsAllData.getJSONObject(baseinfo);
			String strAppName = js.getString("AppName");
			String strPackagename = js.getString("PackageName");
			ProcessInfo procInfo = new ProcessInfo();
			List<Programe> procList = procInfo.getRunningProcess(this);
			// The first process whose package name matches without regard to case supplies the
			// icon; with no match, the button keeps its layout image.
			for(Programe p : procList) {
				if(p.getPackageName().equalsIgnoreCase(strPackagename)) {
					m_btnAppIcon.setImageDrawable(p.getIcon());
					break;
				}
			}
			// A missing "AppName" or "PackageName" throws before this line, so the name is left
			// unset as well.
			m_tvAppName.setText(strAppName);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itest007_display_report);
		m_cpuLineChart = (LineChart) findViewById(R.id.lineChartCPU);
		InitLineChart(m_cpuLineChart);

		m_cpuFreqLineChart = (LineChart) findViewById(R.id.lineChartCPUFreq);
		InitLineChart(m_cpuFreqLineChart);
		m_tvCpuHide = (TextView) findViewById(R.id.textViewCpuHide);
		m_tvCpuHide.setText(mHide);

		m_memLineChart = (LineChart) findViewById(R.id.lineChartMEM);
		InitLineChart(m_memLineChart);

		m_memPerLineChart = (LineChart) findViewById(R.id.lineChartMEMPer);
		InitLineChart(m_memPerLineChart);
		m_tvMemHide = (TextView) findViewById(R.id.textViewMemHide);
		m_tvMemHide.setText(mHide);

		m_netLineChart = (LineChart) findViewById(R.id.lineChartNet);
		InitLineChart(m_netLineChart);
		m_tvNetHide = (TextView) findViewById(R.id.textViewNetHide);
		m_tvNetHide.setText(mHide);

		m_tempLineChart = (LineChart) findViewById(R.id.lineChartTemperature);
		InitLineChart(m_tempLineChart);
		m_tvTempHide = (TextView) findViewById(R.id.textViewTempHide);
		m_tvTempHide.setText(mHide);

		m_lineChartBatteryPercent = (LineChart) findViewById(R.id.lineChartBatteryPercent);
		InitLineChart(m_lineChartBatteryPercent);
		m_tvBatPerHide = (TextView) findViewById(R.id.textViewBatPerHide);
		m_tvBatPerHide.setText(mHide);

		m_layoutMEM = (LinearLayout) findViewById(R.id.layoutMEM);

		String strFile = getIntent().getStringExtra("LogFilename");
		m_jsAllData = ReadJsonFile(strFile);
		// Returning here leaves the charts empty and attaches none of the toggle listeners below.
		if (null == m_jsAllData) { // 文件缺失或无法解析
			return;
		}

		try {
			m_jsDataList = m_jsAllData.getJSONArray(datalist);
			m_xVals = new ArrayList<String>();
			for (int i = 0; i < m_jsDataList.length(); i++) {
				// The label is the text after the first space in "Time": a value of the form
				// "<date> 12:30:05" gives "12:30:05".
				m_xVals.add(m_jsDataList.getJSONObject(i).getString("Time").split(" ")[1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// One toggle controls both the usage and frequency CPU charts.
		m_tvCpuHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;

				if (tv.getText().equals(mHide)) {
					tv.setText(mShow);
					m_cpuLineChart.setVisibility(View.GONE);
					m_cpuFreqLineChart.setVisibility(View.GONE);
				} else {
					tv.setText(mHide);
					m_cpuLineChart.setVisibility(View.VISIBLE);
					m_cpuFreqLineChart.setVisibility(View.VISIBLE);
				}
			}
		});

		// Hides the shared container, so both memory charts go at once.
		m_tvMemHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;

				if (tv.getText().equals(mHide)) {
					tv.setText(mShow);
					m_layoutMEM.setVisibility(View.GONE);
				} else {
					tv.setText(mHide);
					m_layoutMEM.setVisibility(View.VISIBLE);
				}
			}
		});

		m_tvNetHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				if (tv.getText().equals(mHide)) {
					tv.setText(mShow);
					m_netLineChart.setVisibility(View.GONE);
				} else {
					tv.setText(mHide);
					m_netLineChart.setVisibility(View.VISIBLE);
				}
			}
		});

		m_tvTempHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				if (tv.getText().equals(mHide)) {
					tv.setText(mShow);
					m_tempLineChart.setVisibility(View.GONE);
				} else {
					tv.setText(mHide);
					m_tempLineChart.setVisibility(View.VISIBLE);
				}
			}
		});

		m_tvBatPerHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				if (tv.getText().equals(mHide)) {
					tv.setText(mShow);
					m_lineChartBatteryPercent.setVisibility(View.GONE);
				} else {
					tv.setText(mHide);
					m_lineChartBatteryPercent.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The base-info views are found only on the success path, just before InitBaseInfo uses
		// them.
		m_tvBaseInfoHide = (TextView)findViewById(R.id.textViewBaseInfoHide);
		m_tvBaseInfoHide.setText(mHide);
		m_layAppBaseInfo = (LinearLayout) findViewById(R.id.layAppBaseInfo);
		m_btnAppIcon = (ImageButton) findViewById(R.id.btnAppImg);
		m_tvAppName = (TextView) findViewById(R.id.textViewAppName);
		
		InitBaseInfo();
		
		// These run after m_jsDataList and m_xVals are filled; their results are not checked, so a
		// failed chart just stays empty.
		DisplayCPU();
		DisplayCPUCurFreq();
		DisplayMEM();
		DisplayNet();
		DisplayTemperature();
		DisplayBatteryPercent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session follows the activity lifecycle, and this pairs with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
