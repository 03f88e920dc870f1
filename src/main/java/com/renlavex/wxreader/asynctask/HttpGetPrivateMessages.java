/*
 * Loads one page of the replies other readers sent to the signed-in user (回复我的 on
 * ActivityMessage), newest first. runTask sends page and size, and the openId when a user is
 * signed in. parseJson decodes "value" with Gson and passes the list plus this task to the
 * listener.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelMessagePrivate;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPrivateMessages extends HttpRequestBaseTask<List<ModelMessagePrivate>> {
	public static void runTask(int page,int size,
			OnHttpRequestListener<List<ModelMessagePrivate>> listener){
		HttpGetPrivateMessages task=new HttpGetPrivateMessages();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getPrivateMessages.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelMessagePrivate>>() {}.getType();
		List<ModelMessagePrivate> list=new Gson().fromJson(json.getString("value"), type);
		if(mListener!=null){
			mListener.responseSuccess(list,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
