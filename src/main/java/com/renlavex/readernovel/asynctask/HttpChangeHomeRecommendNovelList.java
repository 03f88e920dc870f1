/*
 * Fetches a fresh batch of books for one home-page recommend channel and asks the server to leave
 * out the books the channel already shows. runTask stores the channel, attaches the listener and
 * starts the task. The channel must be set before getStringEntryPostData runs, because that method
 * reads the channel's id, type and current books. The request goes out as a POST form body rather
 * than as URL parameters. parseJson turns the returned value array into ModelBook objects marked
 * non-local and hands them to the listener together with the task.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页推荐频道下节点的书籍列表
 *
 */
public class HttpChangeHomeRecommendNovelList extends HttpRequestBaseTask<List<ModelBook>> {

    /**
     * Channel whose id, type and current books build the POST body; it is kept after the call so
     * it can be read back through getChannel.
     */
    private ModelRecommendChannel channel;

    public static HttpChangeHomeRecommendNovelList runTask(ModelRecommendChannel channel,
                                                           OnHttpRequestListener<List<ModelBook>> listener) {
        HttpChangeHomeRecommendNovelList task = new HttpChangeHomeRecommendNovelList();
        task.setChannel(channel);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {

        String postData = "channelId=" + channel.getId() + "&channelType=" + channel.getChannelType();

        // Every current book id is followed by a comma, so ids 12 and 34 give "12,34,", which URL
        // encoding turns into "12%2C34%2C". With no books the string stays empty and is sent as an
        // empty value.
        String existBookIds = "";
        if (channel.getBooks() != null) {
            for (ModelBook book : channel.getBooks()) {
                existBookIds += book.getBookId() + ",";
            }
        }
        try {
            existBookIds = URLEncoder.encode(existBookIds, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        postData += "&existBookIds=" + existBookIds;

        return postData;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/changeHomeRecommendNovelList.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        if (mListener != null) {
            Type classType = new TypeToken<List<ModelBook>>() {
            }.getType();
            List<ModelBook> value = new ArrayList<>();
            Gson gson = new Gson();
            try {
                // If the value field is missing or malformed, the error is printed and the empty
                // list created above is delivered instead.
                value = gson.fromJson(baseResult.getString("value"), classType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (ModelBook book : value) {
                book.setLocalBook(false);
            }
            mListener.responseSuccess(value, this);
        }
    }

    public ModelRecommendChannel getChannel() {
        return channel;
    }

    public void setChannel(ModelRecommendChannel channel) {
        this.channel = channel;
    }

    /**
     * Returning true makes this task send the string from getStringEntryPostData as its body,
     * unlike the other tasks here, which return null from that method.
     */
    @Override
    protected boolean isPost() {
        return true;
    }
}
