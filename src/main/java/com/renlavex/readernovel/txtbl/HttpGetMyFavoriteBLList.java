/*
 * Fetches one page of book lists from the getMyFavoriteBLList endpoint. runTask puts page, size
 * and, if a user is signed in, openId into the URL parameters, attaches the listener, starts the
 * task and returns it. parseJson turns the "value" JSON text into ModelBL objects with Gson and
 * passes them on unchanged.
 */
package com.renlavex.readernovel.txtbl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyFavoriteBLList extends HttpRequestBaseTask<List<ModelBL>>{
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/booklist/txtreader/getMyFavoriteBLList.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelBL>>() {  }.getType();
		List<ModelBL> bls = new ArrayList();
		Gson gson = new Gson();
		try {
			// Gson errors are printed and passed on as a JSONException, so the listener
			// does not receive them as a success.
			bls = gson.fromJson(json.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		if(mListener!=null){
			mListener.responseSuccess(bls,this);
		}
		return;
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	public static HttpGetMyFavoriteBLList runTask(int page,int size,OnHttpRequestListener<List<ModelBL>> listener){
		HttpGetMyFavoriteBLList task = new HttpGetMyFavoriteBLList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
}
