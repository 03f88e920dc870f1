/*
 * Loads one page of background music topics from the TxtBook path rather than BestNovel, sending
 * page and size as URL parameters. parseJson deserialises the value array into ModelBgMusicTopic
 * objects and passes them, with the task, to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.wxreader.model.ModelBgMusicTopic;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取背景音乐主题
 *
 */
public class HttpGetBgMusicTopics extends HttpRequestBaseTask<List<ModelBgMusicTopic>> {

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelBgMusicTopic>> listener) {

        HttpGetBgMusicTopics task = new HttpGetBgMusicTopics();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        task.setListener(listener);
        task.executeMyExecutor();

    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/TxtBook/getBgMusicTopics.php";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        String value = baseResult.getString("value");
        Type classType = new TypeToken<List<ModelBgMusicTopic>>() {
        }.getType();
        Gson gson = new Gson();
        // There is no try block: a missing value field throws JSONException and a malformed array
        // throws from Gson, and in both cases the listener is skipped.
        List<ModelBgMusicTopic> musics = gson.fromJson(value, classType);
        if (mListener != null) {
            mListener.responseSuccess(musics, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
