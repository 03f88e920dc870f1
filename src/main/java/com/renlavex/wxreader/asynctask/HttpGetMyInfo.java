/*
 * Loads the full profile of the user with the given openId. The value is decoded into a
 * ModelUserInfo and goes to the listener's one-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyInfo extends HttpRequestBaseTask<ModelUserInfo> {
	public static void runTask(String openId,
			OnHttpRequestListener<ModelUserInfo> listener){
		HttpGetMyInfo task=new HttpGetMyInfo();
		task.getUrlParameters().put("openId", openId);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getMyInfo.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		ModelUserInfo info=new Gson().fromJson(json.getString("value"), ModelUserInfo.class);
		if(mListener!=null)
			mListener.responseSuccess(info);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
