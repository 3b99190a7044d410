/*
 * Collects basic device data and batches of performance samples, writes them as JSON lines to a
 * local file and, when test-time upload is on, sends them over HTTP to PublicData.UPLOAD_URL.
 * init() must run first to set the upload flags and file path. processData(BasicData) must come
 * before processData(List), because the stored basic data becomes the file's first line and is
 * uploaded to obtain the report UID. That UID is appended to the file name and attached to
 * uploaded batches. uploadPerfDataFromFile later replays a saved file line by line and renames it
 * with the UID once every line is accepted.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.os.Environment;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureReport;
import cn.albenia.assistant.plugins.itest007.com.xsj.http.KHttp;
import cn.albenia.assistant.plugins.itest007.perf.FrmUploadActivity;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class DataProcessingCenter {
	private BasicData myBasicData = null;
	/**
	 * Slice size for both writing and uploading; 2500 samples go out as slices [0,1000),
	 * [1000,2000), [2000,2500).
	 */
	private int limitedBlocks = 1000;				// 一次不超过1000条
	private boolean  bUploadPerfData = false;
	private boolean  bUploadBasicData = false;
	private boolean	 bWritePerfDataToFile = true;
	/**
	 * Stays true until the basic data line has been written, and decides whether the next write
	 * truncates or appends.
	 */
	private boolean	 bWriteBasicDataToFile = true;
	public String    filePath = "test.txt";
	private boolean  bAbandonFirstData = true;
	/**
	 * Zero means no UID has been received from the server yet.
	 */
	private int recvUID = 0;
	private boolean bChangeFileName =false;
	
	public DataProcessingCenter() {
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ File.separator +"test.txt";
	}
	public void init() {
		// Test-time upload turns on both uploads and the UID-based rename of the output file.
		if (ServiceCommonData.isUploadInTest()) {
			bUploadBasicData = true;
			bUploadPerfData = true;
			bChangeFileName = true;
		}
		filePath = PublicData.getFilePath();
	}
	public void processData(BasicData basicData) {
		myBasicData = basicData;
		if (bUploadBasicData) {			
			uploadBasicData(basicData);	
		}
	}
	public String getFilePath() {
		return filePath;
	}
	public void processData(List<PerfData> perfList)	{
		// Only the very first sample ever received is dropped, and only once a non-empty list
		// arrives.
		if (bAbandonFirstData && !perfList.isEmpty()) {
			perfList.remove(0);		// 丢掉首次
			bAbandonFirstData = false;
		}
		if(!perfList.isEmpty()){
			if (bChangeFileName) {
				// Each batch retries getting the UID by re-uploading basic data until the server
				// returns a non-zero value.
				if (recvUID == 0) {
					recvUID = getUID(myBasicData);
				}
				if (recvUID != 0) {
					filePath = getNewFileName(filePath, recvUID);
					bChangeFileName = false;
				}
			}
			
			// While the rename is still pending, batches are not written, so the file only ever
			// receives lines under its UID-suffixed name.
			if (bWritePerfDataToFile && !bChangeFileName) {				
				writePerfDataToFile(perfList, filePath);			
			}

			if (bUploadPerfData) {
				uploadPerfData(perfList);
			}

		}
	}
	
	public boolean getbUploadPerfDate()
	{return bUploadPerfData;};
	
	private void uploadBasicData(BasicData basicData)	{
		try	{			
			String jsonData = JsonConvert.getJsonString(basicData);
			if (jsonData != null)	{
				// The server response carries the report UID, which is also shown by the main
				// activity.
				recvUID = JsonConvert.getUID(uploadData(jsonData));
               MainActivity.m_mainActivity.UpdateReportID(recvUID);
			}
		} catch(Exception e)	{
			e.printStackTrace();
		}
	}
	
	protected void uploadPerfData(List<PerfData> perfList)	{
		int listSize = perfList.size();
		int toIndex = 0;
		int fromIndex = 0;
		String jsonData;
		// Without a UID the batch is not uploaded at all.
		if (recvUID == 0) {
			recvUID = getUID(myBasicData);
			if (recvUID == 0) {
				return;
			}
		}
		while(fromIndex<listSize)	{
			toIndex = fromIndex + limitedBlocks;
			if (toIndex >= listSize) {
				toIndex = listSize;					
			}
			List<PerfData> subList = perfList.subList(fromIndex, toIndex);

			jsonData = JsonConvert.getJsonString(subList, recvUID);
			if (jsonData != null)	{
                uploadData(jsonData);
            }
			fromIndex = fromIndex + limitedBlocks;
		}
	}
	
	private void writePerfDataToFile(List<PerfData> perfList, String fileName){
		try	{
			BufferedWriter writer;			
			String jsonData;
			int listSize = perfList.size();
			int toIndex = 0;			
			int fromIndex = 0;
			
			File targetFile = new File(fileName);		
			if(!targetFile.exists())	{
				targetFile.createNewFile();
			}
			// 基本信息尚未写入时覆盖文件并先写入基本信息，否则追加
			writer = new BufferedWriter(new FileWriter(targetFile, !bWriteBasicDataToFile));
			if (bWriteBasicDataToFile)	{
				jsonData = JsonConvert.getJsonString(myBasicData);
				// If basic data cannot be serialized, the file is left truncated and the flag
				// stays true, so the next call retries.
				if (jsonData == null) {
					writer.close();
					return;
				}					
				writer.write(jsonData);
				writer.newLine();
				bWriteBasicDataToFile = false;
			}
			while(fromIndex < listSize) {
				toIndex = fromIndex + limitedBlocks;
				if (toIndex >= listSize) {
					toIndex = listSize;					
				}
				List<PerfData> subList = perfList.subList(fromIndex, toIndex);
				// Lines are stored with UID 0; uploadPerfDataFromFile substitutes the real UID
				// when replaying them.
				jsonData = JsonConvert.getJsonString(subList, 0);
				if(jsonData != null) {
					writer.write(jsonData);
					writer.newLine();
				}
				fromIndex = fromIndex + limitedBlocks;
			}
			
			writer.flush();
			writer.close();

			if(!(PublicData.threadStart))	{
                PublicData.threadStart = !(PublicData.threadStart);
            }
		}catch(Exception e)	{
			e.printStackTrace();
		}
	}
	
	/**
	 * The first line holds basic data and is re-uploaded to get a fresh UID. Each later line gets
	 * that UID set and is uploaded, and the first rejected response stops the loop. On full
	 * success /sdcard/test.txt with UID 42 becomes /sdcard/test_42.txt and the report timer is
	 * incremented. The original name is returned otherwise.
	 */
	public static String uploadPerfDataFromFile(String fileName, boolean bUpdateProgress)	{
		boolean successFinish = true;
		boolean bResult = false;
		File srcFile;
		String str;
		BufferedReader reader = null;
		String newFileName = fileName; // 上传失败时文件名不变
		try	{
			srcFile = new File(fileName);
			reader = new BufferedReader(new FileReader(srcFile));
			str = reader.readLine();

            int uid = getUID(str);
			if (uid > 0) {
				while((str = reader.readLine()) != null) {
					String jsonData = JsonConvert.setPerfDataUID(str, uid);
					if (jsonData != null) {
                        String result = uploadData(jsonData);
						if (JsonConvert.getUID(result) <= 0) {
							successFinish = false;
							break;
						}
					}
					if (FrmUploadActivity.m_FrmUploadActivity != null && bUpdateProgress) {
			    		// Progress advances by the character length of each line read, whether or
			    		// not it was uploaded.
			    		FrmUploadActivity.m_FrmUploadActivity.updateProgressBySize(str.length());	
					}			
				}
				if (successFinish) {
					int nIndex = fileName.lastIndexOf(".");
					newFileName = fileName.substring(0, nIndex) + "_" + String.valueOf(uid) + fileName.substring(nIndex);
					srcFile.renameTo(new File(newFileName));
					bResult = true;
				}
			}
		}catch(Exception e)	{
			e.printStackTrace();
			return newFileName;
		} finally {
			if (reader != null) {
                try  {
                    reader.close();
                } catch(IOException e) {
                }
            }
		}
		if (bResult) {
			ConfigureReport m_rep = ConfigureReport.GettInstance();
			m_rep.addReporttimer();
		}
		return newFileName;	
		
	}	
	
	/**
	 * Returns -1 when basic data cannot be serialized, otherwise whatever the upload yields.
	 */
	private static int getUID(BasicData basicData) {
		String jsonData = JsonConvert.getJsonString(basicData);
		if (jsonData == null) {
			return -1;
		} else {
	        return getUID(jsonData);
		}
	}
	
	/**
	 * Any exception from the upload or from parsing leaves the result at 0.
	 */
	protected static int getUID(String jsonData) {
		int uid = 0;
	    try {
	        uid = JsonConvert.getUID(uploadData(jsonData));
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return uid;
	}
	
	private static String getNewFileName(String fileName, int uid) {
		int nIndex = fileName.lastIndexOf(".");
		String newFileName = fileName.substring(0, nIndex) + "_" + String.valueOf(uid) + fileName.substring(nIndex);
		return newFileName;
	}
	
    protected static String uploadData(String jsonData) {
        return uploadData(PublicData.UPLOAD_URL, jsonData);
    }

	private static String uploadData(String url, String jsonData) {
		return KHttp.SendRequest(url, jsonData);
	}
	
}
