/*
 * Asks the server for the status of this app build. The build is identified by a fixed app name,
 * the channel id from GlobalManager and the installed version code read through PackageUtil. The
 * task runs as a background request, and parseJson reads the value field as an int and passes it
 * with the task to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.PackageUtil;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAppStatus extends HttpRequestBaseTask<Integer> {

    public static void runTask(OnHttpRequestListener<Integer> listener) {
        HttpGetAppStatus task = new HttpGetAppStatus();
        task.getUrlParameters().put("app", "wxreader");
        task.getUrlParameters().put("channel", GlobalManager.getInstance().getChannelId());
        // The version code is read from MyApp.mInstance when runTask is called, so the application
        // instance must already exist at that point.
        task.getUrlParameters().put("version", PackageUtil.getVerCode(MyApp.mInstance) + "");

        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getAppStatus.php";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        if (mListener != null) {
            // getInt throws JSONException when value is absent or not numeric, and in that case
            // the listener is not called from here.
            mListener.responseSuccess(baseResult.getInt("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
