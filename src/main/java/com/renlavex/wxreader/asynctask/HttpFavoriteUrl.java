/*
 * Saves a link or a text to the signed-in user's cloud favourites (收藏). open 1 makes it public,
 * type 0 is a link (title, url) and 1 a text (content). The text can be long, so everything goes
 * in a POST form body. The reply's value is the message shown; runTask returns the task so the
 * caller can drop stale replies.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFavoriteUrl extends HttpRequestBaseTask<String> {
	private String postData;

	public static HttpFavoriteUrl runTask(String title,String url,String tags,int open,int type,String content,
			OnHttpRequestListener<String> listener){
		HttpFavoriteUrl task=new HttpFavoriteUrl();
		String openId="";
		if(AccountManager.getInstance().getUserInfo()!=null)
			openId=AccountManager.getInstance().getUserInfo().getOpenId();
		try {
			task.postData="openId="+URLEncoder.encode(openId, "utf-8")
					+"&title="+URLEncoder.encode(title, "utf-8")
					+"&url="+URLEncoder.encode(url, "utf-8")
					+"&tags="+URLEncoder.encode(tags, "utf-8")
					+"&open="+open
					+"&type="+type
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
		return ConstantsUtil.URL_BASE_READER+"/api/favoriteUrl.php";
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
