/*
 * Fetches the full list of book types with no parameters and no POST body. parseJson starts from
 * an empty list and replaces it with the parsed value array. As a result, a missing or malformed
 * value still reaches the listener as an empty list rather than as an error.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBookType;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取书籍类型列表
 *
 */
public class HttpGetBookTypeList extends HttpRequestBaseTask<List<ModelBookType>> {

    public static void runTask(OnHttpRequestListener<List<ModelBookType>> listener) {
        HttpGetBookTypeList task = new HttpGetBookTypeList();
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getTypeListStore.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        Type classType = new TypeToken<List<ModelBookType>>() {
        }.getType();
        List<ModelBookType> value = new ArrayList<>();
        Gson gson = new Gson();
        try {
            // getString is inside the try block too, so a missing value field is caught here as
            // well. The error is printed and the empty list is kept.
            value = gson.fromJson(baseResult.getString("value"), classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(value);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
