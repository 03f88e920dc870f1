/*
 * Asks the server to cancel (注销) the signed-in account. The reply's value is the message shown
 * to the user; it reaches the listener together with this task, which runTask returns so the
 * caller can tell its own reply from a stale one.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyCancelAccount extends HttpRequestBaseTask<String> {
	public static HttpApplyCancelAccount runTask(
			OnHttpRequestListener<String> listener){
		HttpApplyCancelAccount task=new HttpApplyCancelAccount();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/applyCancelAccount.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener!=null)
			mListener.responseSuccess(json.getString("value"), this);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
