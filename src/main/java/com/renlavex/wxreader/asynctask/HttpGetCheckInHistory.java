/*
 * Loads one page of the signed-in user's check-in records, newest first. The list goes to the
 * listener's one-argument callback; a missing or malformed value gives an empty list.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelCheckInHistory;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCheckInHistory extends HttpRequestBaseTask<List<ModelCheckInHistory>> {
	/**
	 * page and size go as decimal strings, so page 2 with size 20 sends "2" and "20"; openId is
	 * added only when AccountManager holds a user, otherwise the request goes out without it.
	 */
	public static void runTask(int page,int size,
			OnHttpRequestListener<List<ModelCheckInHistory>> listener){
		HttpGetCheckInHistory task=new HttpGetCheckInHistory();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getCheckInHistory.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// The anonymous TypeToken subclass keeps the element type of the List, which Gson needs to
		// build ModelCheckInHistory objects rather than plain maps.
		Type type = new TypeToken<List<ModelCheckInHistory>>() {}.getType(); 
		List<ModelCheckInHistory> list=new ArrayList<ModelCheckInHistory>();
		try{
			// The empty ArrayList from the line above is replaced only if fromJson returns; a
			// JSONException from getString is caught here too, so it never leaves parseJson.
			list=new Gson().fromJson(json.getString("value"), type);
		}catch(Exception e){e.printStackTrace();}
		// With no listener the decoded list is simply dropped.
		if(mListener!=null)
			mListener.responseSuccess(list);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
