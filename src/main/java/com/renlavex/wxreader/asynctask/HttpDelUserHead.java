/*
 * Deletes one of the signed-in user's uploaded head images, named by its id and url. The reply
 * text goes to the listener's one-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDelUserHead extends HttpRequestBaseTask<String> {
	public static void runTask(int headId,String imageUrl,
			OnHttpRequestListener<String> listener){
		HttpDelUserHead task=new HttpDelUserHead();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("headId", headId+"");
		task.getUrlParameters().put("imageUrl", imageUrl);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/delUserHead.php";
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
