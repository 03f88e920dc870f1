/*
 * Loads one page of a book's paid chapters along with the coins each chapter earns. Book id, page
 * and size are sent as URL parameters. parseJson deserialises the value array straight into
 * ModelOnlineChapter objects and hands them to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取小说的收费章节赚多少小币列表
 *
 */
public class HttpGetBestChapterEarnCoinList extends HttpRequestBaseTask<List<ModelOnlineChapter>> {

    public static void runTask(int bookId, int page, int size, OnHttpRequestListener<List<ModelOnlineChapter>> listener) {
        HttpGetBestChapterEarnCoinList task = new HttpGetBestChapterEarnCoinList();
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getChapterEarnCoinList.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        Type classType = new TypeToken<List<ModelOnlineChapter>>() {
        }.getType();
        Gson gson = new Gson();
        // Parsing happens before the listener check and outside any try block. A missing value
        // makes getString throw, and a malformed array makes Gson throw, so in either case
        // parseJson exits and the listener gets nothing from this method.
        List<ModelOnlineChapter> value = gson.fromJson(baseResult.getString("value"), classType);

        if (mListener != null) {
            mListener.responseSuccess(value);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
