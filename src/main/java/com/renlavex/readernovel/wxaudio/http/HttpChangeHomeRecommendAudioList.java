/*
 * Fetches another batch of audio books for one channel of the audio store (换一换), leaving out
 * the books the channel shows now. The channel id and those book ids ("id1,id2,") go in a POST
 * form body. A missing or malformed value gives an empty list. The list goes to the listener
 * with the task.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioRecommendChannel;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpChangeHomeRecommendAudioList extends HttpRequestBaseTask<List<ModelAudioBook>> {
    private ModelAudioRecommendChannel channel;

    public static void runTask(ModelAudioRecommendChannel channel, OnHttpRequestListener<List<ModelAudioBook>> listener) {
        HttpChangeHomeRecommendAudioList task = new HttpChangeHomeRecommendAudioList();
        task.channel = channel;
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/changeHomeRecommendAudioList.php";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        String existBookIds = "";
        if (channel.getBooks() != null) {
            for (ModelAudioBook book : channel.getBooks()) {
                existBookIds += book.getId() + ",";
            }
        }
        try {
            existBookIds = URLEncoder.encode(existBookIds, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "channelId=" + channel.getId() + "&existBookIds=" + existBookIds;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        List<ModelAudioBook> list = new ArrayList<>();
        try {
            list = new Gson().fromJson(jsonObject.getString("value"), new TypeToken<List<ModelAudioBook>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }
}
