/*
 * Loads one page of ModelFaviriteUrl entries for the user given by userId; no openId is sent.
 * runTask sends page, size and userId. parseJson decodes "value" into a list, using an empty list
 * if reading or parsing throws, and passes the list with this task to the listener.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelFaviriteUrl;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserOpenUrls extends HttpRequestBaseTask<List<ModelFaviriteUrl>> {
	
	public static void runTask(int userId,int page,int size,
			OnHttpRequestListener<List<ModelFaviriteUrl>> listener){
		HttpGetUserOpenUrls task=new HttpGetUserOpenUrls();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// userId is sent exactly as given, even when it is 0 or negative.
		task.getUrlParameters().put("userId", userId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getUserOpenUrls.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
    	Type type = new TypeToken<List<ModelFaviriteUrl>>() {}.getType(); 
    	List<ModelFaviriteUrl>  list=new ArrayList<ModelFaviriteUrl>();
    	try{
    		list = gson.fromJson(json.getString("value"), type);
    	}catch(Exception e){e.printStackTrace();};
		// The listener receives this task too, though the task carries no extra fields here.
		if(mListener!=null)
			mListener.responseSuccess(list, this);
			
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
