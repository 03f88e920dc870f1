/*
 * Uploads the play counts recorded on this device that the server has not had yet. The list is
 * sent as JSON in a POST form body ("data"), with the device id. When the server takes it, the
 * rows are marked as uploaded in PlayCountDao so they are not sent again.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.wxaudio.PlayCountDao;
import com.renlavex.readernovel.wxaudio.model.ModelPlayCount;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddPlayCount extends HttpRequestBaseTask<String> {
    private List<ModelPlayCount> playCounts;

    public static void runTask(List<ModelPlayCount> playCounts, OnHttpRequestListener<String> listener) {
        HttpAddPlayCount task = new HttpAddPlayCount();
        task.playCounts = playCounts;
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/addPlayCount.php";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        try {
            return "data=" + URLEncoder.encode(new Gson().toJson(playCounts), "utf-8")
                    + "&deviceId=" + URLEncoder.encode(MethodsUtil.getDeviceID(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        PlayCountDao.getInstance().setUploaded(playCounts);
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"));
        }
    }
}
