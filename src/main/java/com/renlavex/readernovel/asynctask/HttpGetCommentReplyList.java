/*
 * Fetches one page of replies to a single comment. runTask sets page, size and commentId as URL
 * parameters and starts the task. parseJson decodes the value field into a reply list and hands it
 * to the listener, if one is set.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelCommentReply;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCommentReplyList
	extends HttpRequestBaseTask<List<ModelCommentReply>>{
	
	/**
	 * Only three parameters are sent here, whereas the conversation request also sends floor
	 * values.
	 */
	public static void runTask(int page,int size,int commentId,
			OnHttpRequestListener<List<ModelCommentReply>> listener){
		HttpGetCommentReplyList task=new HttpGetCommentReplyList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("commentId", commentId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/getCommentReplyList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String valueJson=json.getString("value");
		Type type=new TypeToken<List<ModelCommentReply>>(){}.getType();
		Gson gson=new Gson();
		List<ModelCommentReply> replys=gson.fromJson(valueJson, type);
		// With no listener set, the decoded list is dropped.
		if(mListener!=null)
			mListener.responseSuccess(replys);
	}
}
