/*
 * Counts one more reader who put an online book on the shelf. Sent in the background; the reply
 * text goes to the listener's one-argument callback when there is one.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddCollectCount extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId, OnHttpRequestListener<String> listener) {
        HttpAddCollectCount task = new HttpAddCollectCount();
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/addCollectCount.php";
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
