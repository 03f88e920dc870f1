/*
 * Marks one book as finished on the server by sending its id as a URL parameter. There is no POST
 * body, and the value string from the response goes straight to the listener if one is set.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记书籍完结
 *
 */
public class HttpEndBook extends HttpRequestBaseTask<String> {

    public static void runTask(int id, OnHttpRequestListener<String> listener) {
        HttpEndBook task = new HttpEndBook();
        // The int id is sent as its decimal text, so 57 becomes "57".
        task.getUrlParameters().put("id", id + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/endBook.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(baseResult.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
