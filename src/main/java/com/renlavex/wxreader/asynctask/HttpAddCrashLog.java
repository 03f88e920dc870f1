/*
 * Uploads the text of the last crash log. The log goes in a POST form body, with the device id
 * and the app's version code, so the server can tell the builds apart. The server's reply text is
 * handed to the listener, when there is one.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.BuildConfig;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddCrashLog extends HttpRequestBaseTask<String> {
	private String crashLog;

	public static void runTask(String crashLog,
			OnHttpRequestListener<String> listener){
		HttpAddCrashLog task=new HttpAddCrashLog();
		task.crashLog=crashLog;
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/addCrashLog.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	public String getStringEntryPostData() {
		try {
			return "log="+URLEncoder.encode(crashLog, "utf-8")
					+"&deviceId="+URLEncoder.encode(MethodsUtil.getDeviceID(), "utf-8")
					+"&version="+BuildConfig.VERSION_CODE;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener!=null)
			mListener.responseSuccess(json.getString("value"));
	}
}
