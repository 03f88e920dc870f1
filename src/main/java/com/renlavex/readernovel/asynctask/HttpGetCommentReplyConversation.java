/*
 * Fetches one page of replies in a comment conversation and passes them to a listener. runTask
 * puts the paging values, the comment id and three floor values into the URL parameters, attaches
 * the listener and starts the task. parseJson then decodes the response's value field into a reply
 * list.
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

public class HttpGetCommentReplyConversation
	extends HttpRequestBaseTask<List<ModelCommentReply>>{
	
	/**
	 * Each int is sent as its decimal string, so page 2 goes out as "2". The listener is set
	 * before executeMyExecutor because parseJson reads mListener to deliver the result.
	 */
	public static void runTask(int page,int size,int commentId,int floor,
			int floorId,int replyFloor,OnHttpRequestListener<List<ModelCommentReply>> listener){
		HttpGetCommentReplyConversation task=new HttpGetCommentReplyConversation();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("floor", floor+"");
		task.getUrlParameters().put("floorId", floorId+"");
		task.getUrlParameters().put("replyFloor", replyFloor+"");
		task.getUrlParameters().put("commentId", commentId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+
				"/BestNovel/getCommentReplyConversation.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// The value field holds the list as JSON text. Gson decodes it through a TypeToken so the
		// List element type is not lost to erasure.
		String valueJson=json.getString("value");
		Type type=new TypeToken<List<ModelCommentReply>>(){}.getType();
		Gson gson=new Gson();
		List<ModelCommentReply> replys=gson.fromJson(valueJson, type);
		if(mListener!=null)
			mListener.responseSuccess(replys);
	}
}
