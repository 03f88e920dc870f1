/*
 * Asks whether the signed-in user may still earn coins by watching a video today. Success means
 * yes (value = rewards left today); a refusal comes back as a failure whose text is shown.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckVideoReward extends HttpRequestBaseTask<Integer> {
	public static HttpCheckVideoReward runTask(
			OnHttpRequestListener<Integer> listener){
		HttpCheckVideoReward task=new HttpCheckVideoReward();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/checkVideoReward.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		int left=json.getInt("value");
		if(mListener!=null)
			mListener.responseSuccess(left, this);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
