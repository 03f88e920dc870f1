/*
 * Loads one page of the players who praised a given topic. runTask sends page, size and topicId
 * and starts the task. parseJson decodes the "value" field into a list of ModelPlayer and hands it
 * to the listener.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetTopicPraiseList extends HttpRequestBaseTask<List<ModelPlayer>> {
	public static void runTask(int page,int size,int topicId,
			OnHttpRequestListener<List<ModelPlayer>> listener){
		HttpGetTopicPraiseList task=new HttpGetTopicPraiseList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("topicId", topicId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/topic/getTopicPraiseList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String value=json.getString("value");
		Type listType = new TypeToken<List<ModelPlayer>>() {}.getType(); 
		Gson gson = new Gson();
		List<ModelPlayer> list=gson.fromJson(value, listType);
		// The callback gets only the list, without this task. A missing "value" field makes
		// getString throw JSONException before any callback.
		if(mListener!=null)
			mListener.responseSuccess(list);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
