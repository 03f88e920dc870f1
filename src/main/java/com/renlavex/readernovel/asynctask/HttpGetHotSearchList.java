/*
 * Fetches hot search terms as a background request. parseJson decodes three string lists from the
 * value, tags and recommends fields. Only the value list goes to the listener; the other two stay
 * on the task, which is passed along so the listener can read them through the getters.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetHotSearchList
 extends HttpRequestBaseTask<List<String>> {

	private List<String> tags;
	private List<String> recommends;
	public static void runTask(OnHttpRequestListener<List<String>> listener){
		HttpGetHotSearchList task=new HttpGetHotSearchList();
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/getHotSearchListV1.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type=new TypeToken<List<String>>(){}.getType();
		Gson gson=new Gson();
		List<String> names=gson.fromJson(json.getString("value"), type);
		
		// All three fields are read with getString, so a missing tags or recommends field throws
		// JSONException before the listener is called.
		tags=gson.fromJson(json.getString("tags"), type);
		recommends=gson.fromJson(json.getString("recommends"), type);
		
		if(mListener!=null){
			mListener.responseSuccess(names,this);
		}
	}
	public List<String> getTags() {
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	public List<String> getRecommends() {
		return recommends;
	}
	public void setRecommends(List<String> recommends) {
		this.recommends = recommends;
	}

}
