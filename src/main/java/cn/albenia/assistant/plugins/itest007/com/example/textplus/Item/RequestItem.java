/*
 * Wraps one saved test log file as an adapter entry. The constructor derives a display size and a
 * timestamp from the file, then loads the user's note for it from the "LogDetail" preferences.
 * setDetail stores a new note and, for uploaded entries, also sends it to the server on a worker
 * thread. getLog lazily parses the log's JSON lines, which also fills the run duration fields, and
 * then looks up the app icon in the program list. That list must therefore be set through
 * setAllPrograme or setProcList before getLog is called.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.Item;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseAdapterItem;
import cn.albenia.assistant.plugins.itest007.com.xsj.http.KHttp;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import com.xsj.crasheye.Crasheye;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestItem extends BaseAdapterItem{
	public String getStrFullPathname() {
		return strFullPathname;
	}

	public void setStrFullPathname(String strFullPathname) {
		this.strFullPathname = strFullPathname;
	}

	public String getStrFilename() {
		return strFilename;
	}

	public void setStrFilename(String strFilename) {
		this.strFilename = strFilename;
	}

	public boolean isbUploaded() {
		return bUploaded;
	}

	public void setbUploaded(boolean bUploaded) {
		this.bUploaded = bUploaded;
	}

	public boolean isbUpload() {
		return bUpload;
	}

	public void setbUpload(boolean bUpload) {
		this.bUpload = bUpload;
	}

	public int getnUID() {
		return nUID;
	}

	public void setnUID(int nUID) {
		this.nUID = nUID;
	}

	public String getStrDetail() {
		return strDetail;
	}

	public void setStrDetail(String strDetail) {
		this.strDetail = strDetail;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public static String getLogDetail() {
		return LOG_DETAIL;
	}

	private String strFullPathname;
	public String strFilename;
	private boolean bUploaded;
	private boolean bUpload;
	private Drawable logo;
	/**
	 * Installed programs searched by package name in getLog; the entry supplies no list of its
	 * own.
	 */
	List<Programe> procList;
	private int nUID;
	private String strDetail;
	private Context mContext;
	/**
	 * Name of the SharedPreferences file that holds notes, keyed by log file name.
	 */
	private static final String LOG_DETAIL="LogDetail";
	
	private File logFile;
	private String fileLen;
	private String date;
	
	public final String TEST_RESULT_DETAIL="";
	
	/**
	 * Duration parts; they stay zero until ReadJsonFile, reached through getLog, parses the log.
	 */
	private long hour;
	private long minute;
	private long second;
	
	
	
	public long getHour() {
		return hour;
	}

	public long getMinute() {
		return minute;
	}

	public long getSecond() {
		return second;
	}

	/**
	 * Shared by all instances as JSON keys; ReadJsonFile writes its result with literal
	 * "baseinfo"/"datalist" but reads back through these fields, so both only agree while the
	 * defaults are kept.
	 */
	private static String datalist="datalist";
	private static String baseinfo="baseinfo";

	public static String getDatalist() {
		return datalist;
	}

	public static void setDatalist(String datalist) {
		RequestItem.datalist = datalist;
	}

	public static String getBaseinfo() {
		return baseinfo;
	}

	public static void setBaseinfo(String baseinfo) {
		RequestItem.baseinfo = baseinfo;
	}

	public Drawable getLogo() {
		return logo;
	}

	public void setLogo(Drawable logo) {
		this.logo = logo;
	}

	public File getLogFile() {
		return logFile;
	}

	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	public String getFileLen() {
		return fileLen;
	}

	public void setFileLen(String fileLen) {
		this.fileLen = fileLen;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTEST_RESULT_DETAIL() {
		return TEST_RESULT_DETAIL;
	}

	public List<Programe> getProcList() {
		return procList;
	}

	public void setProcList(List<Programe> procList) {
		this.procList = procList;
	}

	/**
	 * Null until getLog has parsed the file.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	private String time;
	
	
	/**
	 * fileLen and date are computed from the logFile parameter; InitDetail runs last because it
	 * needs mContext and strFilename already assigned.
	 */
	public RequestItem(String strFName,String strShortName,int id,boolean bUp,boolean bUped,Context context,File logFile){
		this.strFullPathname=strFName;
		this.strFilename=strShortName;
		this.nUID=id;
		this.mContext=context;
		this.bUpload=bUp;
		this.bUploaded=bUped;
		
		this.fileLen=theFileLen(logFile);
		this.logFile=logFile;
		this.date=theDate(logFile);
		
		InitDetail();
	}
	
	
	/**
	 * Only entries marked as uploaded push their note; the request carries UID and Note, and the
	 * server is expected to echo the same UID back.
	 */
	private void UpdateNote() {
		//创建一根新线程
		if(bUploaded){
		new Thread() {
			@Override
			public void run() {
				System.out.println("上传备注");
				JSONObject js = null;
				try {
					js = new JSONObject();
					js.put("UID", nUID);
					js.put("Note", strDetail);
					Log.i("lbg", js.toString());
					String strResult = KHttp.SendRequest(PublicData.UPDATE_NOTE_URL,
							js.toString());
					try {
						JSONObject jsBack = new JSONObject(strResult);
						int nBackUID = jsBack.getInt("UID");
						// A mismatched UID is reported to the user; an unparsable reply is only
						// logged.
						if (nUID != nBackUID) {
							// The toast is posted to the main looper because this code runs on the
							// worker thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() { // Toast只能在主线程显示
								public void run() {
									Toast.makeText(mContext, "同步到服务器失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}	
					} catch (JSONException e) {
						Log.e("lbg", strResult);
						e.printStackTrace();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}.start();
		}// 启动线程
	}
	
	/**
	 * Looks up the note under the exact file name first; if empty and the name contains "_", it
	 * retries with the part before the first "_" plus ".log", e.g. "run_2.log" falls back to
	 * "run.log".
	 */
	private void InitDetail(){
		this.strDetail="";
		SharedPreferences settings = mContext
				.getSharedPreferences(LOG_DETAIL, Context.MODE_PRIVATE);
		this.strDetail= settings.getString(strFilename, "");
		if( this.strDetail.equals("")){//找不到时再用_前面的部分查找
			String strTemp[]=this.strFilename.split("_", 2);
			if(strTemp.length!=1){//strTemp[0]前面一部分,strTemp[1]后面一部分
				this.strDetail= settings.getString(strTemp[0]+".log", "");
			}
		}	
	}
	
	public String getDetail(){
		return this.strDetail;
	}
	
	/**
	 * Expects a name whose text after the first "-" starts with 14 digits in yyyyMMddHHmmss order,
	 * which are reformatted as "yyyy-MM-dd HH:mm:ss"; a null file gives an empty string.
	 */
	private String theDate(File file){
		String strDate="";
		if(file==null){
			return strDate;
		}
		String strtemp[]=file.getName().split("-");
		String strtime=strtemp[1];
		String strYear=strtime.substring(0, 4);
		String strMouth=strtime.substring(4, 6);
		String strDay=strtime.substring(6, 8);
		String strHH=strtime.substring(8, 10);
		String strmm=strtime.substring(10, 12);
		String strss=strtime.substring(12, 14);
		strDate=strYear+"-"+strMouth+"-"+strDay+" "+strHH+":"+strmm+":"+strss;
		return strDate;
	}
	
	/**
	 * Above 1 MiB the size is shown in MB rounded to one decimal, otherwise as whole KB from
	 * integer division: 1572864 bytes gives "1.5M", 3000 bytes gives "2.0KB", exactly 1048576
	 * gives "1024.0KB".
	 */
	private String theFileLen(File file){
		long len=0;
		String strResult="";
		if(file==null){
			strResult="0b";
			return strResult;
		}
		len=file.length();
		double flen=len/(1024.0*1024);
		if(flen>1.00){
			strResult=Math.round(flen*10)/10.0+"M";
		}else{
			strResult=(double)(len/1024)+"KB";
		}
		
		return strResult;
	}
	
	/**
	 * The note is saved only under the full file name, never the prefix key; commit writes
	 * synchronously before the server update starts.
	 */
	public void setDetail(String msg) {
		Context context=mContext.getApplicationContext();
		SharedPreferences settings=context.getSharedPreferences(LOG_DETAIL, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString(strFilename, msg);
		e.commit();
		strDetail=msg;
		UpdateNote();
	}
	
	/**
	 * Removes both keys InitDetail may read, so a prefix-based note cannot reappear for a file of
	 * the same name.
	 */
	public void Remove(){
		File file = new File(strFullPathname);
		file.delete();
		//删除备注
		Context context=mContext.getApplicationContext();
		SharedPreferences settings=context.getSharedPreferences(LOG_DETAIL, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.remove(strFilename);
		String strTemp[]=this.strFilename.split("_", 2);
		if(strTemp.length!=1){//strTemp[0]前面一部分,strTemp[1]后面一部分
			e.remove(strTemp[0]+".log");
		}
		e.commit();
	}
	
	/**
	 * The icon is cached in logo; while it is null every call re-reads and re-parses the whole
	 * file. Any exception in parsing or matching is printed and null is returned.
	 */
	public Drawable getLog() {
		if(logo==null)
		{
			JSONObject m_jsAllData=ReadJsonFile(strFullPathname);
			try{
				JSONObject jsBase = m_jsAllData.getJSONObject(baseinfo);
				jsBase.getString("AppName");
				String strPackageName=jsBase.getString("PackageName");
				
				//记录procList为空的情况
				if(procList==null){
					Crasheye.addExtraData("procList is null", "true");
				}
				
				// The first program whose package name matches, ignoring case, supplies the icon.
				for (Programe p : procList) {
					if (p.getPackageName().equalsIgnoreCase(
							strPackageName)) {
						logo=p.getIcon();
						break;
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return logo;
	}
	
	public void setAllPrograme(List<Programe> list){
		this.procList=list;
	}
	
	/**
	 * Each line is a JSON object whose "uploaddata" array holds the payload at index 1. The first
	 * line supplies baseinfo, and the datalist arrays of the later lines are joined as text into
	 * one array.
	 */
	private JSONObject ReadJsonFile(String strFile){
		JSONObject jsRetObj = null;
		JSONObject jsAppBase=null;
	    FileReader reader = null;  
	    StringBuffer strBuffer=null;
	    try {                     
	        File f = new File(strFile);                  
	        reader= new FileReader(f);   
	        BufferedReader br = new BufferedReader(reader);   
	        String strLine =null ; 
	       while((strLine = br.readLine()) != null)  { 
	    	   if(jsAppBase==null){//解析基础信息
	    		   jsAppBase=new JSONObject(strLine);
	    		   JSONArray jsArray=jsAppBase.getJSONArray("uploaddata");
	    		   jsAppBase=jsArray.getJSONObject(1);
	    		   strLine=jsAppBase.getJSONObject(baseinfo).toString();
	    		   jsAppBase=new JSONObject(strLine);
	    		   continue;
	    	   }
	    	   //把各行的数据数组拼接成一个数组
	    	   JSONObject js=new JSONObject(strLine);
	    	   JSONArray jsArray=js.getJSONArray("uploaddata");
	    	   js=jsArray.getJSONObject(1);
	    	   strLine=js.getJSONArray(datalist).toString();
	    	   // The first array keeps its "[" and drops "]", later ones turn "[" into "," and
	    	   // drop "]", then one "]" closes: "[a,b]" and "[c]" become "[a,b,c]".
	    	   if(strBuffer==null){
	    		   strBuffer=new StringBuffer();
	    		   strLine=strLine.replace("]", "");
	    		   strBuffer.append(strLine);
	    	   }else{
					strLine= strLine.replace("[", ",");
					strLine= strLine.replace("]", "");
					strBuffer.append(strLine);
	    	   }
	    	   
	       }
	        strBuffer.append("]");
	        jsRetObj=new JSONObject();
	        jsRetObj.put("baseinfo", jsAppBase);
	        jsRetObj.put("datalist", new JSONArray(strBuffer.toString()));

	    } catch (Exception e) {            
	        e.printStackTrace();            
	    } finally {                
	        if (reader != null) {                    
	            try {                        
	            	reader.close();                 
	            } catch (Exception e) {    
	            } 
	        }
	    }
	    //获取数据
	    try{
	    	// Run time is the span between the "Time" values of the first and last datalist
	    	// entries, both in yyyy-MM-dd HH:mm:ss.
	    	JSONArray m_jsArrayData =jsRetObj.getJSONArray(datalist);
    	    JSONObject m_jsDataFirst=m_jsArrayData.getJSONObject(0);
    	    JSONObject m_jsDataLast=m_jsArrayData.getJSONObject(m_jsArrayData.length()-1);
    	    
    	    String strTimeStart=m_jsDataFirst.getString("Time");
    	    String strTimeStop=m_jsDataLast.getString("Time");
    	    
    	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    
    	    Date dS=formatter.parse(strTimeStart);
    	    Date dE=formatter1.parse(strTimeStop);
    	    long interval=dE.getTime()-dS.getTime();
    	    // timeh is what remains after whole hours and times what remains after whole minutes;
    	    // e.g. 3725000 ms gives 1 hour, 125000 % ... → 2 minutes, and 5 seconds.
    	    long timeh=interval%(60*60*1000);
    	    long times=interval%(60*1000);
    	    
    	    time=(interval/(60*60*1000))+"小时"+(timeh/(60*1000))+"分钟"+(times/1000)+"秒";
	    	
    	    this.hour=interval/(60*60*1000);
    	    this.minute=timeh/(60*1000);
    	    this.second=times/1000;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    

		
		
		// Null if reading or merging the file threw.
		return jsRetObj;
	}

	/**
	 * Prints cached state only; it does not trigger file parsing, so time may be null.
	 */
	@Override
	public String toString() {
		return "RequestItem{" +
				"strFullPathname='" + strFullPathname + '\'' +
				", strFilename='" + strFilename + '\'' +
				", bUploaded=" + bUploaded +
				", bUpload=" + bUpload +
				", logo=" + logo +
				", procList=" + procList +
				", nUID=" + nUID +
				", strDetail='" + strDetail + '\'' +
				", mContext=" + mContext +
				", logFile=" + logFile +
				", fileLen='" + fileLen + '\'' +
				", date='" + date + '\'' +
				", time='" + time + '\'' +
				", TEST_RESULT_DETAIL='" + TEST_RESULT_DETAIL + '\'' +
				'}';
	}
}
