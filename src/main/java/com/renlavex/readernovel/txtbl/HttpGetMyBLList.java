/*
 * Fetches one page of book lists from the getMyBLList endpoint. runTask sends page, size and, when
 * user info exists, openId, then starts the task and returns it to the caller. parseJson decodes
 * "value" into ModelBL objects with Gson and gives them to the listener, without touching the
 * local flag on any inner book.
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

public class HttpGetMyBLList extends HttpRequestBaseTask<List<ModelBL>>{
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/booklist/txtreader/getMyBLList.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelBL>>() {  }.getType();
		List<ModelBL> bls = new ArrayList();
		Gson gson = new Gson();
		try {
			// A decoding failure is printed and reported as a JSONException.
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
	public static HttpGetMyBLList runTask(int page,int size,OnHttpRequestListener<List<ModelBL>> listener){
		HttpGetMyBLList task = new HttpGetMyBLList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// Without a signed-in user no openId is sent, and the request goes out with paging alone.
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
}
