/*
 * Asks the server to set the tag of one book, passing the book id and tag as URL parameters with
 * no POST body. The server's value string is forwarded to the listener when one is set.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑书的标签
 *
 */
public class HttpEditBookTag extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId, String tag, OnHttpRequestListener<String> listener) {
        HttpEditBookTag task = new HttpEditBookTag();
        // Joining with an empty string turns the int id into its decimal text, so 42 is sent as
        // "42".
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("tag", tag);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/editBookTag.php";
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
