/*
 * Fetches the table of contents of an online book. isSpider asks for the list as collected from
 * the book's source site instead of the stored one. The device id and, when signed in, the
 * openId go along so the server can mark chapters already bought. The value is decoded into
 * ModelOnlineChapter objects and goes to the listener with the task.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取在线书的目录
 *
 */
public class HttpGetChapterList extends HttpRequestBaseTask<List<ModelOnlineChapter>> {

    public static void runTask(int bookId, boolean isSpider, OnHttpRequestListener<List<ModelOnlineChapter>> listener) {
        HttpGetChapterList task = new HttpGetChapterList();
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("isSpider", isSpider ? "1" : "0");
        task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getChapterList.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        List<ModelOnlineChapter> value = new Gson().fromJson(baseResult.getString("value"),
                new TypeToken<List<ModelOnlineChapter>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(value, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
