/*
 * Fetches reward entries for a book, an author or both, and decodes the "value" string with Gson
 * into ModelRewardNovel objects. runTask adds bookId and authorId only when they are non-null, so
 * either filter can be omitted. parseJson always reports success to a set listener, even when
 * decoding fails.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelRewardNovel;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRewardList
	extends
	HttpRequestBaseTask<List<ModelRewardNovel>> {

	public static void runTask(String bookId, String authorId, OnHttpRequestListener<List<ModelRewardNovel>> listener) {
		HttpGetRewardList task = new HttpGetRewardList();
		if (bookId != null) {
			task.getUrlParameters().put("bookId", bookId);
		}
		if (authorId != null) {
			task.getUrlParameters().put("authorId", authorId);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/getRewardList2.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type type = new TypeToken<List<ModelRewardNovel>>() {}.getType();
		// Starts as an empty list, so a missing "value" field or malformed JSON, caught below,
		// yields an empty list instead of an error callback.
		List<ModelRewardNovel> rewardNovels = new ArrayList<ModelRewardNovel>();		
		Gson gson = new Gson();
		try {
			rewardNovels = gson.fromJson(jsonObject.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		if (mListener != null) {
			mListener.responseSuccess(rewardNovels);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
