/*
 * Loads a page of recommended channels for the audio home screen. runTask sends the page, a type1
 * value chosen by BusinessUtil.likeFemale and the fixed app value, and records the page on the
 * task. parseJson treats page 0 specially: the first array element carries the marquee books,
 * which are stored for getPaoMaDengs, and only the later elements are channels. On other pages the
 * whole "value" is the channel list. In both cases the channels are decoded with Gson and passed
 * to the listener.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.model.ModelAudioPaoMaDeng;
import com.renlavex.readernovel.wxaudio.model.ModelAudioRecommendChannel;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetHomeRecommendAudioNovels extends HttpRequestBaseTask<List<ModelAudioRecommendChannel>> {

    private int page;
    private List<ModelAudioPaoMaDeng> mPaoMaDengs;

    public static HttpGetHomeRecommendAudioNovels runTask(int page, OnHttpRequestListener<List<ModelAudioRecommendChannel>> requestListener) {
        HttpGetHomeRecommendAudioNovels task = new HttpGetHomeRecommendAudioNovels();
        // type1 is "1" by default and becomes "2" only when likeFemale returns true.
        String type = "1";
        if (BusinessUtil.likeFemale()) {
            type = "2";
        }
        task.getUrlParameters().put("type1", type);
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("app", "wxreader1");
        task.setListener(requestListener);
        // The page has to be stored before execution because parseJson branches on it.
        task.setPage(page);
        task.executeMyExecutor();

        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getHomeRecommendAudioNovels.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Gson gson = new Gson();

        String channelArray;
        if (page == 0) {
            // on the first page the first entry holds the marquee books, the rest are channels
            JSONArray array = jsonObject.getJSONArray("value");
            // The later entries are copied into a new array and serialised again, so the one Gson
            // call below handles both branches. For a three-element array, element 0 fills
            // mPaoMaDengs and elements 1 and 2 become the channels.
            JSONArray channels = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                if (i == 0) {
                    mPaoMaDengs = gson.fromJson(jsonObject1.getString("books"), new TypeToken<List<ModelAudioPaoMaDeng>>() {
                    }.getType());
                } else {
                    channels.put(jsonObject1);
                }
            }
            channelArray = channels.toString();
        } else {
            channelArray = jsonObject.getString("value");
        }

        List<ModelAudioRecommendChannel> data = gson.fromJson(channelArray, new TypeToken<List<ModelAudioRecommendChannel>>() {
        }.getType());
        if (mListener != null) {
            mListener.responseSuccess(data, this);
        }
    }

    /**
     * This is set only when page 0 has been parsed; on other pages, or before the reply arrives,
     * it is null.
     */
    public List<ModelAudioPaoMaDeng> getPaoMaDengs() {
        return mPaoMaDengs;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
