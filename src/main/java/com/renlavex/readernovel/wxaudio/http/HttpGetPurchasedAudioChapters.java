/*
 * Lists the chapters of one audio book that the signed-in user has bought, page by page. runTask
 * sends page, size and bookId, plus openId when a user is signed in. parseJson decodes the "value"
 * array into ModelPurchasedChapter items with Gson and hands them to the listener.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.model.ModelPurchasedChapter;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPurchasedAudioChapters extends HttpRequestBaseTask<List<ModelPurchasedChapter>> {
    /**
     * page, size and bookId are sent as decimal strings, and no task is returned, so the result
     * reaches the caller only through the listener.
     */
    public static void runTask(int page, int size, int bookId, OnHttpRequestListener<List<ModelPurchasedChapter>> requestListener) {
        HttpGetPurchasedAudioChapters task = new HttpGetPurchasedAudioChapters();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("bookId", bookId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(requestListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/txtreader/getPurchasedAudioChapters.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        String data = jsonObject.getString("value");
        Type type = new TypeToken<List<ModelPurchasedChapter>>() {
        }.getType();
        Gson gson = new Gson();
        // Decoding errors are not caught here, so a missing "value" or a malformed array ends
        // parseJson before the listener is called.
        List<ModelPurchasedChapter> list = gson.fromJson(data, type);

        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }
}
