/*
 * Removes a book from a book list by POSTing to removeBook.php. runTask stores the booklist-book
 * id on a new task before starting it, because getStringEntryPostData builds the body from that
 * field together with the current user's openId. parseJson forwards the reply's "value" string to
 * the listener.
 */
package com.renlavex.readernovel.txtbl;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemoveBook extends HttpRequestBaseTask<String>{
	private int booklistBookId;
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/booklist/txtreader/removeBook.php";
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
		// For example, openId abc and id 42 give openId=abc&booklistBookId=42; user info must be
		// present here because it is read without a null check.
		return "openId="+AccountManager.getInstance().getUserInfo().getOpenId()+"&booklistBookId="+booklistBookId;
	}
	@Override
	protected boolean isPost() {
		return true;
	}
	public static HttpRemoveBook runTask(int booklistBookId,OnHttpRequestListener<String> listener){
		HttpRemoveBook task = new HttpRemoveBook();
		task.setBooklistBookId(booklistBookId);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	public void setBooklistBookId(int booklistBookId) {
		this.booklistBookId = booklistBookId;
	}
	
}
