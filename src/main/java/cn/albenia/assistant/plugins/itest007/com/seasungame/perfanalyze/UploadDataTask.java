/*
 * Sends one JSON string to the upload URL on an AsyncTask worker thread and counts the upload in
 * ProgressAdapter.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.os.AsyncTask;

import cn.albenia.assistant.plugins.itest007.com.xsj.http.KHttp;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

public class UploadDataTask extends AsyncTask<String, Integer, String>{

	private String uploadURL = "";

	@Override
	protected String doInBackground(String... jsonString) {
		return KHttp.SendRequest(uploadURL, jsonString[0]);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the worker starts. Only the first argument passed to
		// execute is sent.
		uploadURL = PublicData.UPLOAD_URL;
        ProgressAdapter.addTask();
	}

	@Override
	protected void onPostExecute(String result) {
       ProgressAdapter.finishTask();
	}
}
