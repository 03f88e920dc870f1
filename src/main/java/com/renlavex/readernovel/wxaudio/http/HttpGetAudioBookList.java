/*
 * Loads a paged, sorted list of audio books over GET and hands it to the listener. runTask fills
 * the query parameters and starts the task, and parseJson decodes the "value" array with Gson.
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

public class HttpGetAudioBookList extends HttpRequestBaseTask<List<ModelAudioBook>> {
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioBookList.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Type type = new TypeToken<List<ModelAudioBook>>() {
        }.getType();
        // This is the fallback result: if getString or Gson throws, the stack trace is printed and
        // the listener still receives this empty list.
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
     * page and size are sent as decimal strings, sort is sent as given, and the fixed app value is
     * always added; no task is returned, so the caller cannot read anything back from it.
     */
    public static void runTask(String sort, int page, int size, OnHttpRequestListener<List<ModelAudioBook>> requestListener) {
        HttpGetAudioBookList task = new HttpGetAudioBookList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("sort", sort);
        task.getUrlParameters().put("app", "wxreader1");

        task.setListener(requestListener);
        task.executeMyExecutor();
    }

}
