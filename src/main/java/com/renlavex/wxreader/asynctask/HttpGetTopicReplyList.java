/*
 * Loads one page of replies to a topic, and in the same response, optionally, the topic itself, a
 * vote item id and the vote items. runTask builds parameters from its arguments, a stored sort
 * preference and the signed-in user's openId. parseJson parses the reply list first, then reads
 * each extra field in its own try block, so a missing one leaves its field at null or 0 without
 * stopping the rest. The listener receives the list and this task, and reads those extras through
 * the getters.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelTopic;
import com.renlavex.wxreader.model.ModelTopicReply;
import com.renlavex.wxreader.model.ModelTopicVoteItem;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetTopicReplyList extends HttpRequestBaseTask<List<ModelTopicReply>> {
	private ModelTopic topic;
	private int voteItemId;
	private List<ModelTopicVoteItem> voteItems;
	
	public static void runTask(int page,int size,int topicId,int needDetail,String topicType,
			OnHttpRequestListener<List<ModelTopicReply>> listener){
		HttpGetTopicReplyList task=new HttpGetTopicReplyList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// A stored replySort of 0 sends sort=1. Any other value leaves the sort parameter off the
		// request entirely.
		int replySort=PreferencesUtil.getInstance(MyApp.mInstance).getInt("replySort");
		if(replySort==0)
			task.getUrlParameters().put("sort", "1");
		
		task.getUrlParameters().put("topicId", topicId+"");
		task.getUrlParameters().put("needDetail", needDetail+"");
		if(topicType!=null)
			task.getUrlParameters().put("topicType", topicType);

		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/topic/getTopicReplyList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// "value" is required: if it is missing, getString throws before topic, voteItemId or
		// voteItems are read, and no callback is made here.
		String value=json.getString("value");
		Type listType = new TypeToken<List<ModelTopicReply>>() {}.getType(); 
		Gson gson = new Gson();
		List<ModelTopicReply> list=gson.fromJson(value, listType);
		try{
			topic=gson.fromJson(json.getString("topic"), ModelTopic.class);
		}catch(Exception e){e.printStackTrace();}
		try{
			// Stays 0 when the response has no voteItemId.
			voteItemId=json.getInt("voteItemId");
		}catch(Exception e){e.printStackTrace();}
		try{
			Type listType2 = new TypeToken<List<ModelTopicVoteItem>>() {}.getType(); 
			voteItems=gson.fromJson(json.getString("voteItems"), listType2);
		}catch(Exception e){e.printStackTrace();}
		if(mListener!=null)
			mListener.responseSuccess(list,this);
	}

	public ModelTopic getTopic() {
		return topic;
	}

	public void setTopic(ModelTopic topic) {
		this.topic = topic;
	}

	public List<ModelTopicVoteItem> getVoteItems() {
		return voteItems;
	}

	public void setVoteItems(List<ModelTopicVoteItem> voteItems) {
		this.voteItems = voteItems;
	}

	public int getVoteItemId() {
		return voteItemId;
	}

	public void setVoteItemId(int voteItemId) {
		this.voteItemId = voteItemId;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
