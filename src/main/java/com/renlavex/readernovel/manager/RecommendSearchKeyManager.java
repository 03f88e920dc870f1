/*
 * The suggested search keyword shown as the search box hint. startRequest fetches the server's
 * suggestions (a comma separated string) and picks the next one in turn; the listener (the open
 * search screen) hears each new keyword.
 */
package com.renlavex.readernovel.manager;

import com.renlavex.readernovel.asynctask.HttpGetRecommendSearchKey;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;

import java.util.ArrayList;
import java.util.List;

public class RecommendSearchKeyManager {

	public interface OnSearchKeyListener {
		void onUpdate(String keyword);
	}

	private static RecommendSearchKeyManager instance;

	public static RecommendSearchKeyManager getInstance() {
		if (instance == null) {
			synchronized (RecommendSearchKeyManager.class) {
				if (instance == null) {
					instance = new RecommendSearchKeyManager();
				}
			}
		}
		return instance;
	}

	private String mSearchKey;
	/**
	 * The index counts picks across requests, so keys rotate: with "a,b,c" the third pick is c and
	 * the fourth is a again.
	 */
	private int mNextIndex;
	private OnSearchKeyListener mListener;

	public String getSearchKey() {
		return mSearchKey;
	}

	/**
	 * Only one listener is held; setting another replaces it, and null silences updates.
	 */
	public void setListener(OnSearchKeyListener listener) {
		mListener = listener;
	}

	public void startRequest() {
		HttpGetRecommendSearchKey.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
				List<String> keys = new ArrayList<>();
				if (result != null) {
					// Keys are trimmed and empty ones dropped: " a, ,b" gives [a, b].
					for (String key : result.split(",")) {
						if (key.trim().length() > 0) {
							keys.add(key.trim());
						}
					}
				}
				// With no usable key the previous keyword stays and the listener is not called.
				if (keys.size() == 0) {
					return;
				}
				// The modulo keeps the index in range even when the server returns fewer keys than
				// before.
				mSearchKey = keys.get(mNextIndex % keys.size());
				mNextIndex++;
				if (mListener != null) {
					mListener.onUpdate(mSearchKey);
				}
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
			}

			// Failures and exceptions leave the current keyword and index unchanged.
			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
			}

			@Override
			public void responseException(Exception e, Object extra) {
			}
		});
	}
}
