/*
 * Reports one app event (a store click, a tab switch, an activity finished at start) to the
 * server. runTaskAlways sends it every time it is called, with the app name, version code and
 * device id, in the background and with no listener; nothing is read from the reply.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.BuildConfig;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddAppEventTask extends HttpRequestBaseTask<String> {

    public static void runTaskAlways(String event) {
        HttpAddAppEventTask task = new HttpAddAppEventTask();
        task.getUrlParameters().put("app", "wxreader");
        task.getUrlParameters().put("version", BuildConfig.VERSION_CODE + "");
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        task.getUrlParameters().put("event", event);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/addAppEvent.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
