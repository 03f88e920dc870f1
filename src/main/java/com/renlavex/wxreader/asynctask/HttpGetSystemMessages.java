/*
 * Loads one page of the system messages (系统消息 on ActivityMessage), newest first. runTask sends
 * page and size, and the openId when a user is signed in. parseJson decodes "value" with Gson and
 * passes the list plus this task to the listener.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelMessageSystem;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetSystemMessages extends HttpRequestBaseTask<List<ModelMessageSystem>> {
	public static void runTask(int page,int size,
			OnHttpRequestListener<List<ModelMessageSystem>> listener){
		HttpGetSystemMessages task=new HttpGetSystemMessages();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getSystemMessages.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelMessageSystem>>() {}.getType();
		List<ModelMessageSystem> list=new Gson().fromJson(json.getString("value"), type);
		if(mListener!=null){
			mListener.responseSuccess(list,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
