/*
 * Creates a book list (书单) of the signed-in user by POSTing its title and description to
 * createBL.php, with the user's openId. parseJson passes the reply's "value" text (the message to
 * show) to the listener.
 */
package com.renlavex.readernovel.txtbl;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCreateBL extends HttpRequestBaseTask<String>{
	private String postData;
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/booklist/txtreader/createBL.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener!=null){
			mListener.responseSuccess(json.getString("value"),this);
		}
		return;
	}
	@Override
	public String getStringEntryPostData() {
		return postData;
	}
	@Override
	protected boolean isPost() {
		return true;
	}
	/**
	 * The caller makes sure a user is signed in: the openId is read without a null check.
	 */
	public static HttpCreateBL runTask(String title,String description,OnHttpRequestListener<String> listener){
		HttpCreateBL task = new HttpCreateBL();
		try {
			task.postData="openId="+URLEncoder.encode(AccountManager.getInstance().getUserInfo().getOpenId(), "utf-8")
					+"&title="+URLEncoder.encode(title, "utf-8")
					+"&description="+URLEncoder.encode(description, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
}
