/*
 * Removes one of the signed-in user's cloud favourites, named by its id. The reply text reaches
 * the listener with this task, which runTask returns so the caller can drop stale replies.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSetUrlDisable extends HttpRequestBaseTask<String> {
	public static HttpSetUrlDisable runTask(int favoriteId,
			OnHttpRequestListener<String> listener){
		HttpSetUrlDisable task=new HttpSetUrlDisable();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("favoriteId", favoriteId+"");
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/setUrlDisable.php";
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
