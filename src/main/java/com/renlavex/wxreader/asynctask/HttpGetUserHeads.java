/*
 * Requests the list of ModelUserHead entries for the signed-in user, keyed by openId. runTask
 * reads the openId from AccountManager and starts the task. parseJson decodes "value" with Gson,
 * falls back to an empty list on any exception, and passes only the list to the listener.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelUserHead;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserHeads extends HttpRequestBaseTask<List<ModelUserHead>> {
	public static void runTask(
			OnHttpRequestListener<List<ModelUserHead>> listener){
		HttpGetUserHeads task=new HttpGetUserHeads();
		// getUserInfo is dereferenced without a null check, so a user must be signed in before
		// runTask is called.
		String openId=AccountManager.getInstance().getUserInfo().getOpenId();
		task.getUrlParameters().put("openId", openId);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getUserHeads.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
    	Type type = new TypeToken<List<ModelUserHead>>() {}.getType(); 
    	List<ModelUserHead>  list=new ArrayList<ModelUserHead>();
    	try{
    		list = gson.fromJson(json.getString("value"), type);
    	}catch(Exception e){e.printStackTrace();};
		if(mListener!=null)
			mListener.responseSuccess(list);
			
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
