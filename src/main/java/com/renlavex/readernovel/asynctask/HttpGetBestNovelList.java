/*
 * Loads a page of the novel list, filtered either by the type2 and type3 pair or by a single tag,
 * with optional sort and end filters. Both runTask overloads build the URL parameters the same way
 * and leave out each filter that is null. Each overload stores requestTag, and the listener
 * receives the task back, so it can read which request the books belong to. parseJson marks every
 * returned book as non-local before delivery.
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

/**
 * 获取小说列表
 *
 */
public class HttpGetBestNovelList extends HttpRequestBaseTask<List<ModelBook>> {

    private String requestTag;//用于处理返回时匹配数据来源

    /**
     * Type-based variant; it also sends a fixed app parameter that the tag-based variant leaves
     * out.
     */
    public static void runTask(String requestTag, int page, int size, String type2, String type3, String sort, int end, OnHttpRequestListener<List<ModelBook>> listener) {

        HttpGetBestNovelList task = new HttpGetBestNovelList();
        task.setRequestTag(requestTag);
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (type2 != null) {
            task.getUrlParameters().put("type2", type2);
        }
        if (type3 != null) {
            task.getUrlParameters().put("type3", type3);
        }
        if (sort != null) {
            task.getUrlParameters().put("sort", sort);
        }
        // A negative end means no end filter: -1 sends nothing, while 0 is sent as "0".
        if (end >= 0) {
            task.getUrlParameters().put("end", end + "");
        }
        task.getUrlParameters().put("app", "wxreader1");
        task.setListener(listener);
        task.executeMyExecutor();

    }

    /**
     * Tag-based variant; with a null tag and a null sort it sends only page, size and any
     * non-negative end.
     */
    public static void runTask(String requestTag, int page, int size, String tag, String sort, int end, OnHttpRequestListener<List<ModelBook>> listener) {

        HttpGetBestNovelList task = new HttpGetBestNovelList();
        task.setRequestTag(requestTag);
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (tag != null) {
            task.getUrlParameters().put("tag", tag);
        }
        if (sort != null) {
            task.getUrlParameters().put("sort", sort);
        }
        if (end >= 0) {
            task.getUrlParameters().put("end", end + "");
        }
        task.setListener(listener);
        task.executeMyExecutor();

    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getBestNovelList.php";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        String value = baseResult.getString("value");
        Type classType = new TypeToken<List<ModelBook>>() {
        }.getType();
        Gson gson = new Gson();
        // No try block here: a missing or malformed value makes parseJson throw before the
        // listener is reached.
        List<ModelBook> books = gson.fromJson(value, classType);
        // The flag is reset on every result, so the listener always receives books marked
        // non-local, whatever the JSON held.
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

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }
}
