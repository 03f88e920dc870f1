/*
 * Asks the server for books similar to a given book and hands them to the listener as remote
 * ModelBook objects. runTask sends the book id with a fixed size. parseJson decodes the "value"
 * string with Gson, clears each book's local flag, and passes the list together with the task
 * itself.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetSimilarBooks extends HttpRequestBaseTask<List<ModelBook>> {

	public static void runTask(int bookId, OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetSimilarBooks task = new HttpGetSimilarBooks();
		task.getUrlParameters().put("bookId", bookId + "");
		task.getUrlParameters().put("app", "wxreader1");
		// The size is fixed here, so every caller requests "4" similar books.
		task.getUrlParameters().put("size", "4");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v22/getSimilarBooks.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		String value = jsonObject.getString("value");
		Type type = new TypeToken<List<ModelBook>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelBook> books = gson.fromJson(value, type);
		for (ModelBook book : books) {
			book.setLocalBook(false);
		}
		if (mListener != null) {
			mListener.responseSuccess(books, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
