/*
 * Loads one novel by id through a GET request with a bookId parameter. The value object of the
 * reply is decoded into a ModelBook, marked as not local, and passed to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelDetailById extends HttpRequestBaseTask<ModelBook> {

	public static void runTask(int bookId,boolean isBackground,OnHttpRequestListener<ModelBook> listener) {
		HttpGetNovelDetailById task = new HttpGetNovelDetailById();
		task.getUrlParameters().put("bookId", bookId + "");
		// The isBackground flag from the caller goes to setBackgroundRequest unchanged.
		task.setBackgroundRequest(isBackground);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getNovelById.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing value key throws JSONException, and the listener is then not called.
		String json = jsonObject.getString("value");
		Gson gson = new Gson();
		ModelBook book = gson.fromJson(json, ModelBook.class);
		book.setLocalBook(false);
		
		if (mListener != null) {
			// Uses the one-argument responseSuccess, so the listener receives only the book, not
			// this task.
			mListener.responseSuccess(book);
		}
	}

}
