/*
 * Base of every HTTP task. A subclass names its URL, its parameters (getUrlParameters for a GET
 * query, getStringEntryPostData for a POST form body) and reads the reply in parseJson. The request
 * runs on a worker thread; the reply is handled on the main thread. A reply is a JSON object whose
 * "result" is 1 on success: parseJson then gets the whole object. Any other result goes to
 * responseFailed with the server's "value" text, and an I/O or parse error to responseException;
 * both pass the task itself as the extra argument.
 */
package com.renlavex.readernovel.asynctask;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HttpRequestBaseTask<T> extends AsyncTask<Void, Void, Object> {

    public interface OnHttpRequestListener<T> {
        void responseSuccess(T result);

        void responseSuccess(T result, HttpRequestBaseTask<T> task);

        void responseFailed(ModelHttpFailed failed, Object extra);

        void responseException(Exception e, Object extra);
    }

    protected OnHttpRequestListener<T> mListener;
    private final Map<String, String> mUrlParameters = new LinkedHashMap<String, String>();

    protected abstract String getUrl();

    protected abstract void parseJson(JSONObject baseResult) throws org.json.JSONException;

    public abstract String getStringEntryPostData();

    protected boolean isPost() {
        return false;
    }

    /** The POST body's content type; null sends none. */
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    public Map<String, String> getUrlParameters() {
        return mUrlParameters;
    }

    public void setListener(OnHttpRequestListener<T> listener) {
        mListener = listener;
    }

    /** Every request runs the same way (no task shows anything while it runs), so nothing is kept. */
    public void setBackgroundRequest(boolean backgroundRequest) {
    }

    public void executeMyExecutor() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Returns the reply text, or the Exception that stopped the request. */
    @Override
    protected Object doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : mUrlParameters.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            String url = getUrl();
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (isPost()) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (getContentType() != null) {
                    conn.setRequestProperty("Content-Type", getContentType());
                }
                String body = getStringEntryPostData();
                OutputStream out = conn.getOutputStream();
                out.write((body == null ? "" : body).getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object reply) {
        try {
            if (reply instanceof Exception) {
                throw (Exception) reply;
            }
            JSONObject json = new JSONObject((String) reply);
            if (json.optInt("result") == 1) {
                parseJson(json);
            } else if (mListener != null) {
                mListener.responseFailed(new ModelHttpFailed(json.optString("value")), this);
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.responseException(e, this);
            }
        }
    }
}
