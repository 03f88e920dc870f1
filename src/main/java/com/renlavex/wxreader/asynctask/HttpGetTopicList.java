/*
 * Fetches one page of topics for a book from the reader server, plus an optional pinned "topTopic"
 * entry. runTask fills in the query parameters and starts the task. parseJson later turns the
 * response into a topic list and stores the top topic on the task. It passes both the list and the
 * task to the listener, so callers read getTopTopic from the task they receive.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelTopic;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetTopicList extends HttpRequestBaseTask<List<ModelTopic>> {
	private ModelTopic topTopic;
	
	public static void runTask(int userId,String openId,int page,int size,int book,
			OnHttpRequestListener<List<ModelTopic>> listener){
		HttpGetTopicList task=new HttpGetTopicList();
		task.getUrlParameters().put("book", book+"");
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// userId is sent only when positive and openId only when non-null, so 0 or null leaves
		// them off the request.
		if(userId>0)
			task.getUrlParameters().put("userId", userId+"");
		if(openId!=null)
			task.getUrlParameters().put("openId", openId);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/topic/getTopicList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String value=json.getString("value");
		Type listType = new TypeToken<List<ModelTopic>>() {}.getType(); 
		Gson gson = new Gson();
		try{
			// If "topTopic" is missing or fails to parse, the exception is swallowed and topTopic
			// stays null.
			topTopic=gson.fromJson(json.getString("topTopic"), ModelTopic.class);
		}catch(Exception e){}
		List<ModelTopic> list=gson.fromJson(value, listType);
		if(mListener!=null)
			mListener.responseSuccess(list,this);
	}
	
	public ModelTopic getTopTopic() {
		return topTopic;
	}

	public void setTopTopic(ModelTopic topTopic) {
		this.topTopic = topTopic;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
