/*
 * Answers a reply another user sent (ActivityReplyMessage): the id of that message and the answer
 * text, with the signed-in user's openId, in a POST form body. The server adds the answer where
 * the message was written (book comment, topic or circle topic). The reply's value is the message
 * shown; it goes with this task to the listener's two-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReplyMessage extends HttpRequestBaseTask<String> {
	private String postData;

	/**
	 * The caller makes sure a user is signed in: the openId is read without a null check.
	 */
	public static HttpReplyMessage runTask(int messageId,String content,
			OnHttpRequestListener<String> listener){
		HttpReplyMessage task=new HttpReplyMessage();
		try {
			task.postData="openId="+URLEncoder.encode(AccountManager.getInstance().getUserInfo().getOpenId(), "utf-8")
					+"&messageId="+messageId
					+"&content="+URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/replyMessage.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	public String getStringEntryPostData() {
		return postData;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener!=null)
			mListener.responseSuccess(json.getString("value"), this);
	}
}
