/*
 * Fetches one page of the books the current reader has purchased, using the URL_BASE_READER host
 * instead of URL_BASE. The query names the device, and also the user when signed in. The value
 * array of the reply is decoded into ModelBook objects, each is marked as not local, and the list
 * and this task go to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPurchasedBooks extends HttpRequestBaseTask<List<ModelBook>> {

	public static void runTask(int page, int size, OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetPurchasedBooks task = new HttpGetPurchasedBooks();
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		// This request sends the app value wxreader, not the wxreader1 used by the other list
		// requests.
		task.getUrlParameters().put("app", "wxreader");
		// The device id is always sent; openId is added only when AccountManager has user info.
		task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
		if (null != AccountManager.getInstance().getUserInfo()) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER + "/api/getPurchasedBooks.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// If value is missing, JSONException is thrown and the listener is not called.
		String json = jsonObject.getString("value");
		Gson gson = new Gson();
		Type elementType = new TypeToken<List<ModelBook>>() {
		}.getType();

		List<ModelBook> array = gson.fromJson(json, elementType);
		for (ModelBook book : array) {
			// Purchased books come from the server, so each one is flagged as not local.
			book.setLocalBook(false);
		}

		if (mListener != null) {
			mListener.responseSuccess(array, this);
		}
	}

}
