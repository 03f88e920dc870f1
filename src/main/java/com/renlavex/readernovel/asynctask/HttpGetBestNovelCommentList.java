/*
 * Loads one page of comments for a book and, from the same response, its hot comments and an
 * optional pinned top comment. Page, size and book id travel as URL parameters. parseJson fills
 * the hotComments and topComment fields before calling the listener with the page of comments and
 * the task itself. Because of that order, both getters already return the new data during the
 * listener call.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBookComment;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取小说评论列表
 *
 */
public class HttpGetBestNovelCommentList extends HttpRequestBaseTask<List<ModelBookComment>> {

    /**
     * Filled from the ext field of each response; stays null until parseJson has run.
     */
    private List<ModelBookComment> hotComments;
    private ModelBookComment topComment;

    public static void runTask(int page, int size, int bookId, OnHttpRequestListener<List<ModelBookComment>> listener) {
        HttpGetBestNovelCommentList task = new HttpGetBestNovelCommentList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("bookId", bookId + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getNovelCommentList.php";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        String value = baseResult.getString("value");
        Type classType = new TypeToken<List<ModelBookComment>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelBookComment> comments = gson.fromJson(value, classType);

        // ext is required: if it is missing, getString throws here and the listener is not called.
        hotComments = gson.fromJson(baseResult.getString("ext"), classType);
        // The top comment is optional, so any failure leaves topComment unchanged, which is null
        // on a new task.
        try {
            topComment = gson.fromJson(baseResult.getString("topComment"), ModelBookComment.class);
        } catch (Exception e) {
            //ignore
        }
        if (mListener != null) {
            mListener.responseSuccess(comments, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<ModelBookComment> getHotComments() {
        return hotComments;
    }

    public void setHotComments(List<ModelBookComment> hotComments) {
        this.hotComments = hotComments;
    }

    public ModelBookComment getTopComment() {
        return topComment;
    }

    public void setTopComment(ModelBookComment topComment) {
        this.topComment = topComment;
    }
}
