/*
 * Fetches the tag string for one book and passes the raw "value" field to the listener without
 * parsing it further. runTask sends the book id as a decimal string plus the app parameter.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetTagsByBookId extends HttpRequestBaseTask<String> {

	public static void runTask(int bookId, HttpRequestBaseTask.OnHttpRequestListener<String> listener) {
		HttpGetTagsByBookId task = new HttpGetTagsByBookId();
		task.getUrlParameters().put("bookId", bookId + "");
		task.getUrlParameters().put("app", "wxreader1");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getTagsByBookId.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		if (mListener != null) {
			// A missing "value" field makes getString throw JSONException, so the listener then
			// gets no success call.
			mListener.responseSuccess(jsonObject.getString("value"));
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
