/*
 * Fetches this app's online configuration as a raw string. runTask sends a fixed app parameter,
 * flags the task as a background request and starts it. parseJson returns the response's value
 * field unparsed, leaving the caller to decide how to read it.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAppOnlineConfig extends HttpRequestBaseTask<String> {

    public static void runTask(OnHttpRequestListener<String> listener) {
        HttpGetAppOnlineConfig task = new HttpGetAppOnlineConfig();
        task.getUrlParameters().put("app", "wxreader");

        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getAppOnlineConfig.php";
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
