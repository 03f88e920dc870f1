/*
 * Loads one page of ModelFaviriteUrl entries for the signed-in account. runTask sends openId when
 * available, along with page, size and includeContent=1. parseJson decodes "value" into a list and
 * passes it with this task to the listener.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelFaviriteUrl;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserFavoriteUrls extends HttpRequestBaseTask<List<ModelFaviriteUrl>> {
	
	public static void runTask(int page,int size,
			OnHttpRequestListener<List<ModelFaviriteUrl>> listener){
		HttpGetUserFavoriteUrls task=new HttpGetUserFavoriteUrls();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// Always sent as the constant "1", so this task cannot make the request without it.
		task.getUrlParameters().put("includeContent", "1");
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getUserFavoriteUrls.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
    	Type type = new TypeToken<List<ModelFaviriteUrl>>() {}.getType(); 
    	// An empty list is the fallback: any exception while reading or parsing "value" is
    	// printed, and the listener still gets this empty list.
    	List<ModelFaviriteUrl>  list=new ArrayList<ModelFaviriteUrl>();
    	try{
    		list = gson.fromJson(json.getString("value"), type);
    	}catch(Exception e){e.printStackTrace();};
		if(mListener!=null)
			mListener.responseSuccess(list, this);
			
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
