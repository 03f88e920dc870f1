/*
 * Changes the signed-in user's sex (0 男, 1 女). The reply text goes to the listener's
 * one-argument callback; the caller updates the cached user itself.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpChangeSex extends HttpRequestBaseTask<String> {
	public static void runTask(int sex,
			OnHttpRequestListener<String> listener){
		HttpChangeSex task=new HttpChangeSex();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("sex", sex+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/changeSex.php";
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
