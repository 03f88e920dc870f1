/*
 * Puts a user on the signed-in user's blacklist (their topics and replies are hidden). The value
 * is the whole blacklist after the change, a list of user ids, which goes with this task to the
 * listener's two-argument callback; the caller hands it to GlobalManager.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddBlackList extends HttpRequestBaseTask<List<Integer>> {

	public static HttpAddBlackList runTask(int userId,
			OnHttpRequestListener<List<Integer>> listener){
		HttpAddBlackList task=new HttpAddBlackList();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("userId", userId+"");
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/topic/addBlackList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		List<Integer> ids=new Gson().fromJson(json.getString("value"), new TypeToken<List<Integer>>() {}.getType());
		if(mListener!=null)
			mListener.responseSuccess(ids, this);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
