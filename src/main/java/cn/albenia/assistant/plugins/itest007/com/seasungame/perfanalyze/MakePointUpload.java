/*
 * Uploads a recorded performance file line by line, keeping one reader open across calls so each
 * Upload continues where the last one stopped. The first line yields the UID, and every later line
 * is sent with it. UploadToFinish sends the rest and closes the reader. If the server returned a
 * positive UID for every line it sent, it then renames the file and logs a report.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.util.Log;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureReport;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MakePointUpload {

	private boolean isInit = false;
	private int uid;

	private BufferedReader bufferedReader;

	private void init(String filePaht) {
		File file = new File(filePaht);
		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			String firstlsine = bufferedReader.readLine(); // 第一行中包含UID
			uid = DataProcessingCenter.getUID(firstlsine);
			// A UID of zero or less leaves isInit false, so the next call opens the file again and
			// retries.
			if (uid > 0) {
				isInit = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void Upload(String filePaht) {
		if (!isInit) {
			init(filePaht);
		}
		if (uid <= 0) {
			return;
		}
		
		String str_json = null;
		try {
			boolean isRest = false;
			while ((str_json = bufferedReader.readLine()) != null) {
				String jsonStringNew = JsonConvert.setPerfDataUID(str_json, uid);
				if (jsonStringNew == null) {
					isRest = true;
					break;
				}
				// The mark sits just after the last line that converted. When a later line fails
				// to convert, reset returns to that line's start so the next call reads it again.
				bufferedReader.mark(8192);
				Log.e("chen_upload_data", jsonStringNew);
				// Replies are only logged here, not checked.
				String result = DataProcessingCenter.uploadData(jsonStringNew);
				Log.e("chen_upload_result", "疑点一，上传返回" + result);
			}
			if (isRest) {
				bufferedReader.reset();
			}

		} catch (IOException e) {
		}
	}

	public void UploadToFinish(String filePaht) {
		if (!isInit) {
			init(filePaht);
		}
		if (uid <= 0) {
			return;
		}
		PublicData.uid = String.valueOf(uid);

		boolean bUploadComplete = true;
		String str_json = null;
		try {
			while ((str_json = bufferedReader.readLine()) != null) {
				String jsonStringNew = JsonConvert.setPerfDataUID(str_json, uid);
				if (jsonStringNew == null) {
					break;
				}

				Log.e("chen_upload_data", jsonStringNew);
				String result = DataProcessingCenter.uploadData(jsonStringNew);
				Log.e("chen_upload_result", "疑点一，上传返回" + result);

				// A reply without a positive UID stops the loop and prevents the rename, whereas a
				// line that fails to convert only stops the loop.
				int nUid = JsonConvert.getUID(result);
				if(nUid <= 0){
					bUploadComplete = false;
					break;
				}
			}
		} catch (IOException e) {
			return;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(bUploadComplete){
			Log.e("chen_upload_finish", "上传成功");
			File file = new File(filePaht);
			// The UID goes before the extension: data/run.log with UID 42 becomes data/run_42.log.
			int nIndex = filePaht.lastIndexOf(".");
			String newFileName = filePaht.substring(0, nIndex) + "_"+String.valueOf(uid)+ filePaht.substring(nIndex);
			file.renameTo(new File(newFileName));
			
			ConfigureReport report = ConfigureReport.GettInstance();
			report.addReporttimer();
		}
		
	}
}
