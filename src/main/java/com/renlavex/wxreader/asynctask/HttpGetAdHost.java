/*
 * Fetches the ad host address that the server names for this app. The value (a String) goes to
 * the listener's one-argument callback; the start screen calls it with no listener.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAdHost extends HttpRequestBaseTask<String> {
	public static void runTask(
			OnHttpRequestListener<String> listener){
		HttpGetAdHost task=new HttpGetAdHost();
		task.getUrlParameters().put("app", "wxreader");
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/getAdHost.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener!=null)
			mListener.responseSuccess(json.getString("value"));
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
