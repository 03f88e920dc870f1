/*
 * Sends a book-list id to the favoriteBooklist endpoint. runTask puts the id, and the openId when
 * a user is signed in, into the URL parameters, attaches the listener and starts the task.
 * parseJson passes the reply's "value" string straight to that listener.
 */
package com.renlavex.readernovel.txtbl;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFavoriteBookList extends HttpRequestBaseTask<String>{
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/booklist/txtreader/favoriteBooklist.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// A missing "value" key throws JSONException before the listener is reached; with no
		// listener the reply is dropped.
		if(mListener!=null){
			mListener.responseSuccess(json.getString("value"),this);
		}
		return;
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	public static void runTask(int blId,OnHttpRequestListener<String> listener){
		HttpFavoriteBookList task = new HttpFavoriteBookList();
		task.getUrlParameters().put("blId", blId+"");
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
}
