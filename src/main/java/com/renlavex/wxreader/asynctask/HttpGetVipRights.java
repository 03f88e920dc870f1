/*
 * Fetches a list of strings together with a price. It calls the base server, not the reader API
 * used by the sibling tasks. parseJson stores "ext" as the price on the task before decoding
 * "value". runTask returns the started task, so a caller can read getPrice from it once the
 * listener fires.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetVipRights extends HttpRequestBaseTask<List<String>> {
	private String price;
	
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/getVipRightsV2.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// getString throws if "ext" is missing, so the list is then never parsed or delivered.
		price=json.getString("ext");
		
		Type type = new TypeToken<List<String>>() {}.getType(); 
		List<String> list=new ArrayList<String>();
		Gson gson = new Gson();
    	try{
    		list=gson.fromJson(json.getString("value"), type);
    	}catch(Exception e){e.printStackTrace();};
    	if(mListener!=null){
    		mListener.responseSuccess(list,this);
    	}
	}

	public static HttpGetVipRights runTask(
			OnHttpRequestListener<List<String>> listener){
		HttpGetVipRights task=new HttpGetVipRights();
		// The only parameter is the fixed app name "wxreader"; no user identity is sent.
		task.getUrlParameters().put("app", "wxreader");
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
