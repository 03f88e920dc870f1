/*
 * Fetches one audio book's details by id with a GET request and decodes the reply with Gson.
 * runTask sets the bookId query parameter and starts the task. parseJson reads "value" as the book
 * and "hotComments" as a comment list, and stores the list on the task before calling the
 * listener, so a listener can read getHotComment from the task it is handed.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBookComment;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAudioBookDetailById extends HttpRequestBaseTask<ModelAudioBook> {

    private List<ModelAudioBookComment> hotComment;

    /**
     * Returns the started task so the caller can keep it, for example to read the hot comments
     * later; isBackgroundRequest is passed to the base class unchanged.
     */
    public static HttpGetAudioBookDetailById runTask(int bookId, boolean isBackgroundRequest, OnHttpRequestListener<ModelAudioBook> listener) {
        HttpGetAudioBookDetailById task = new HttpGetAudioBookDetailById();
        task.getUrlParameters().put("bookId", bookId + "");
        task.setBackgroundRequest(isBackgroundRequest);
        task.setListener(listener);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // Both keys are read with getString, so a reply missing "value" or "hotComments" throws
        // JSONException and the listener is never called.
        String jsonBook = jsonObject.getString("value");
        Gson gson = new Gson();
        ModelAudioBook book = gson.fromJson(jsonBook, ModelAudioBook.class);

        String jsonComments = jsonObject.getString("hotComments");
        hotComment = gson.fromJson(jsonComments, new TypeToken<List<ModelAudioBookComment>>() {
        }.getType());

        // hotComment is already assigned at this point, so the listener sees it filled when
        // responseSuccess passes this task.
        if (mListener != null) {
            mListener.responseSuccess(book, this);
        }
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioBookDetailById.php";
    }


    public List<ModelAudioBookComment> getHotComment() {
        return hotComment;
    }

    public void setHotComment(List<ModelAudioBookComment> hotComment) {
        this.hotComment = hotComment;
    }
}
