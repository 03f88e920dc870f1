/*
 * Loads one page of ModelVideoRewardHistory records for the signed-in user. runTask sends page and
 * size, adds openId only when a user is signed in, and starts the task. parseJson decodes "value"
 * with Gson and passes the list plus this task to the listener.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelVideoRewardHistory;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetVideoRewardHistory extends HttpRequestBaseTask<List<ModelVideoRewardHistory>> {
	public static void runTask(int page,int size,
			OnHttpRequestListener<List<ModelVideoRewardHistory>> listener){
		HttpGetVideoRewardHistory task=new HttpGetVideoRewardHistory();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getVideoRewardHistory.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelVideoRewardHistory>>() {}.getType(); 
		// Pre-set to an empty list, so a missing or malformed "value" still reaches the listener
		// as an empty page; the exception is caught and printed rather than aborting the callback.
		List<ModelVideoRewardHistory> list=new ArrayList<ModelVideoRewardHistory>();
		Gson gson = new Gson();
    	try{
    		list=gson.fromJson(json.getString("value"), type);
    	}catch(Exception e){e.printStackTrace();}
    	if(mListener!=null){
    		mListener.responseSuccess(list,this);
    	}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
