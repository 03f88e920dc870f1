/*
 * Searches novels by keyword, one page at a time. runTask first records the keyword through
 * SearchHistoryDao. It then sends the keyword, page, size, the noRecommend flag and a fixed app
 * value as URL parameters. parseJson turns the value array into books marked non-local and passes
 * only the list to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.db.SearchHistoryDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取小说列表，搜索调用
 *
 */
public class HttpGetBestNovelListBySearch extends HttpRequestBaseTask<List<ModelBook>> {


    public static void runTask(String keyword, int page, int size, int noRecommend, OnHttpRequestListener<List<ModelBook>> listener) {
        //插入查询历史
        SearchHistoryDao.getInstance().insertKeyword(keyword);

        // The history insert runs on the thread that called runTask, before the task exists, so
        // the keyword is saved even if the request later fails.
        HttpGetBestNovelListBySearch task = new HttpGetBestNovelListBySearch();
        task.getUrlParameters().put("keyword", keyword);
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // noRecommend is sent exactly as given, so 1 becomes "1"; no value is left out.
        task.getUrlParameters().put("noRecommend", noRecommend + "");
        task.getUrlParameters().put("app", "wxreader1");
        task.setListener(listener);
        task.executeMyExecutor();

    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/searchNovelV1.php";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        String value = baseResult.getString("value");
        Type classType = new TypeToken<List<ModelBook>>() {
        }.getType();
        // A missing or malformed value throws out of parseJson, so the listener is not called.
        List<ModelBook> books = new Gson().fromJson(value, classType);
        for (ModelBook book : books) {
            book.setLocalBook(false);
        }
        if (mListener != null) {
            mListener.responseSuccess(books);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
