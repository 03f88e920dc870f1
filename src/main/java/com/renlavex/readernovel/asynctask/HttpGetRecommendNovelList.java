/*
 * Loads a page of recommended novels, optionally filtered by channel and sort order, and delivers
 * them as ModelBook objects. runTask stores a tag chosen by the caller, fills the query and starts
 * the task. parseJson decodes the "value" string with Gson, marks every book as not local, and
 * passes the list together with the task to the listener.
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

public class HttpGetRecommendNovelList extends
        HttpRequestBaseTask<List<ModelBook>> {

    /**
     * A label supplied by the caller and never sent to the server. The listener gets this task
     * back in responseSuccess and can read the label through getRequestTag to tell requests apart.
     */
    private String requestTag;

    public static void runTask(String tag, String sort, int page, int size, String channelId,
                               HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetRecommendNovelList task = new HttpGetRecommendNovelList();
        task.setRequestTag(tag);
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("app", "wxreader1");
        // channelId and sort are optional; a null value leaves that parameter out of the query
        // entirely.
        if (channelId != null) {
            task.getUrlParameters().put("channelId", channelId);
        }
        if (sort != null) {
            task.getUrlParameters().put("sort", sort);
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getRecommendNovelList1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        String value = jsonObject.getString("value");
        Type type = new TypeToken<List<ModelBook>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelBook> books = gson.fromJson(value, type);
        // Books from this endpoint are remote, so the local flag is cleared before the listener
        // sees them.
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

    public void setRequestTag(String tag) {
        this.requestTag = tag;
    }
}
