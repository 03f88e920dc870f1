/*
 * Fetches the full list of topic types, and runTask sets no URL parameters beyond attaching the
 * listener. parseJson decodes the "value" field into ModelTopicType objects with Gson and passes
 * the list plus this task to the listener. A missing "value" makes getString throw JSONException
 * before any callback.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelTopicType;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetTopicTypeList extends HttpRequestBaseTask<List<ModelTopicType>> {
	public static void runTask(OnHttpRequestListener<List<ModelTopicType>> listener){
		HttpGetTopicTypeList task=new HttpGetTopicTypeList();
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/topic/getTopicTypeList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type listType = new TypeToken<List<ModelTopicType>>() {}.getType(); 
		Gson gson = new Gson();
		List<ModelTopicType> list=gson.fromJson(json.getString("value"), listType);
		if(mListener!=null)
			mListener.responseSuccess(list,this);
	}

	/**
	 * Returns null: this request supplies no body data.
	 */
	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
