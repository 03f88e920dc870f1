/*
 * Sets whether a url is public (open 1) or not (0), with its title and tags; the moderator uses
 * it to take a url off the public list. The reply text reaches the listener with this task,
 * which runTask returns so the caller can drop stale replies.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSetUrlOpen extends HttpRequestBaseTask<String> {
	public static HttpSetUrlOpen runTask(int urlId,int open,String title,String tags,
			OnHttpRequestListener<String> listener){
		HttpSetUrlOpen task=new HttpSetUrlOpen();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("id", urlId+"");
		task.getUrlParameters().put("open", open+"");
		task.getUrlParameters().put("title", title);
		task.getUrlParameters().put("tags", tags);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/setUrlOpen.php";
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
