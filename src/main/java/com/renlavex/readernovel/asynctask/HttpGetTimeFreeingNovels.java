/*
 * Fetches ModelTimeFreeNovel entries from the getTimeFreeingNovels endpoint. Its flow matches the
 * getSoonTimeFreeNovels task, and only the URL differs. runTask sets the listener, adds the app
 * parameter, starts the task and returns it. parseJson decodes the "value" string with Gson and
 * hands the list plus the task to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelTimeFreeNovel;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetTimeFreeingNovels extends
        HttpRequestBaseTask<List<ModelTimeFreeNovel>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getTimeFreeingNovels.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Type type = new TypeToken<List<ModelTimeFreeNovel>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelTimeFreeNovel> freeNovels = gson.fromJson(jsonObject.getString("value"), type);
        // The local flag is cleared on each wrapped novel, since these entries come from the
        // server.
        for (ModelTimeFreeNovel timeFreeNovel : freeNovels) {
            timeFreeNovel.getNovel().setLocalBook(false);
        }
        if (mListener != null) {
            mListener.responseSuccess(freeNovels, this);
        }
    }

    /**
     * Returning the task gives the caller a handle on the running request; callers may ignore it.
     */
    public static HttpGetTimeFreeingNovels runTask(OnHttpRequestListener<List<ModelTimeFreeNovel>> listener) {
        HttpGetTimeFreeingNovels task = new HttpGetTimeFreeingNovels();
        task.setListener(listener);
        task.getUrlParameters().put("app", "wxreader1");
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }


}
