/*
 * Counts one read of a public url (大家都在听). runTask sends the url id and the device id; the
 * server's reply text goes to the listener's one-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddUrlReadCount extends HttpRequestBaseTask<String> {
	public static void runTask(int urlId,
			OnHttpRequestListener<String> listener){
		HttpAddUrlReadCount task=new HttpAddUrlReadCount();
		task.getUrlParameters().put("id", urlId+"");
		task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/addUrlReadCount.php";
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
