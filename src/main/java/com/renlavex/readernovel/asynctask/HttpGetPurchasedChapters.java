/*
 * Fetches one page of the chapters bought for a book from the reader server and hands the decoded
 * list to a listener. runTask fills the query with paging, book, device and, when signed in, the
 * account's openId, then starts the task. When a response arrives, the base task calls parseJson,
 * which decodes the "value" string with Gson.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelPurchasedChapter;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPurchasedChapters extends HttpRequestBaseTask<List<ModelPurchasedChapter>> {

    /**
     * Query values are strings, so the ints are concatenated with "": page 3 and size 20 become
     * "3" and "20".
     */
    public static void runTask(int page, int size, int bookId, OnHttpRequestListener<List<ModelPurchasedChapter>> listener) {
        HttpGetPurchasedChapters task = new HttpGetPurchasedChapters();
        task.getUrlParameters().put("page", "" + page);
        task.getUrlParameters().put("size", "" + size);
        task.getUrlParameters().put("app", "wxreader");
        task.getUrlParameters().put("bookId", "" + bookId);
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        // With no signed-in user, openId is left out rather than sent empty, and the request still
        // runs.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE_READER + "/api/getPurchasedChapters.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when "value" is absent, so no success callback is made in
        // that case.
        String value = jsonObject.getString("value");
        Type type = new TypeToken<List<ModelPurchasedChapter>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelPurchasedChapter> chapterList = gson.fromJson(value, type);
        // The task itself is passed along so the listener can tell which request answered.
        if (mListener != null) {
            mListener.responseSuccess(chapterList, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
