/*
 * Requests one page of the reply conversation under a topic, selected by topicId together with
 * floor, floorId and replyFloor. runTask puts all six numbers into the URL parameters as decimal
 * strings, attaches the listener and starts the task. parseJson decodes "value" into
 * ModelTopicReply objects with Gson.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelTopicReply;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetTopicReplyConversation extends HttpRequestBaseTask<List<ModelTopicReply>> {
	public static void runTask(int page,int size,int topicId,int floor,int floorId,int replyFloor,
			OnHttpRequestListener<List<ModelTopicReply>> listener){
		HttpGetTopicReplyConversation task=new HttpGetTopicReplyConversation();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("floor", floor+"");
		task.getUrlParameters().put("floorId", floorId+"");
		task.getUrlParameters().put("replyFloor", replyFloor+"");
		task.getUrlParameters().put("topicId", topicId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/topic/getTopicReplyConversation.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String value=json.getString("value");
		Type listType = new TypeToken<List<ModelTopicReply>>() {}.getType(); 
		Gson gson = new Gson();
		List<ModelTopicReply> list=gson.fromJson(value, listType);
		// Only the list is passed on. No extra response fields are kept on this task, so there is
		// nothing else for the listener to read from it.
		if(mListener!=null)
			mListener.responseSuccess(list);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
