/*
 * Sends a praise for one comment as a background request with the comment id in the query, and
 * signals success to the listener with a null result. Nothing in the response body is read.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPraiseComment extends HttpRequestBaseTask<String> {

    public static void runTask(int commentId, OnHttpRequestListener<String> listener) {
        HttpPraiseComment task = new HttpPraiseComment();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        // The id is sent as a decimal string, so 17 becomes "17".
        task.getUrlParameters().put("commentId", commentId + "");
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/praiseComment.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {

        if (mListener != null) {
            mListener.responseSuccess(null);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
