/*
 * Reports a book to the server with its id, its name, an extra text from the caller and the device
 * id, then passes the response's "value" string to the listener. All the data goes in the query,
 * and no POST body is built.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReportBook extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId, String bookName, String ext, HttpRequestBaseTask.OnHttpRequestListener<String> listener) {
        HttpReportBook task = new HttpReportBook();
        task.getUrlParameters().put("bookId", "" + bookId);
        // bookName and ext are added as given, with no null check, so callers supply both.
        task.getUrlParameters().put("bookName", bookName);
        task.getUrlParameters().put("ext", ext);
        task.getUrlParameters().put("device", MethodsUtil.getDeviceID());
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/reportBook.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // getString throws JSONException when "value" is missing, and then no success call
            // happens.
            mListener.responseSuccess(jsonObject.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
