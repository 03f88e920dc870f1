/*
 * Fetches a further page of books for one recommendation channel over GET and hands them to the
 * listener. runTask sends page, size, channelId and the fixed app value, and parseJson decodes the
 * "value" array with Gson.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMoreRecommendAudioNovels extends HttpRequestBaseTask<List<ModelAudioBook>> {
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getMoreRecommendAudioNovels.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Type type = new TypeToken<List<ModelAudioBook>>() {
        }.getType();
        // If reading or decoding "value" throws, the stack trace is printed and the listener still
        // receives this empty list.
        List<ModelAudioBook> list = new ArrayList<>();
        Gson gson = new Gson();
        try {
            list = gson.fromJson(jsonObject.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    /**
     * channelId is sent exactly as given, page and size are sent as decimal strings, and no task
     * is returned to the caller.
     */
    public static void runTask(String channelId, int page, int size, OnHttpRequestListener<List<ModelAudioBook>> requestListener) {
        HttpGetMoreRecommendAudioNovels task = new HttpGetMoreRecommendAudioNovels();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("channelId", channelId);
        task.getUrlParameters().put("app", "wxreader1");

        task.setListener(requestListener);
        task.executeMyExecutor();
    }
}
