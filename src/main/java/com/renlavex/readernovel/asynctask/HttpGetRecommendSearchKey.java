/*
 * Requests a recommended search keyword string and passes the raw "value" field to the listener
 * unchanged. runTask marks the task as a background request before starting it, and only the app
 * parameter is sent.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRecommendSearchKey extends HttpRequestBaseTask<String> {

    public static void runTask(
            OnHttpRequestListener<String> listener) {
        HttpGetRecommendSearchKey task = new HttpGetRecommendSearchKey();
        task.getUrlParameters().put("app", "wxreader1");
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getRecommendSearchKey.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // Only the result is passed here, not the task itself as the list tasks do.
            mListener.responseSuccess(jsonObject.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
