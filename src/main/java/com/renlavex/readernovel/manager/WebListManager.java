/*
 * Asks the server for its list of web pages (ModelWeb) in the background at start. Nothing in the
 * app reads the list, so it is not kept.
 */
package com.renlavex.readernovel.manager;

import com.renlavex.readernovel.asynctask.HttpGetWebList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.wxreader.model.ModelWeb;

import java.util.List;

public class WebListManager {

	private static WebListManager instance;

	public static WebListManager getInstance() {
		if (instance == null) {
			synchronized (WebListManager.class) {
				if (instance == null) {
					instance = new WebListManager();
				}
			}
		}
		return instance;
	}

	private boolean isRequesting;

	public void startRequest() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		HttpGetWebList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWeb>>() {
			@Override
			public void responseSuccess(List<ModelWeb> result) {
				isRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelWeb> result, HttpRequestBaseTask<List<ModelWeb>> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				isRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra) {
				isRequesting = false;
			}
		});
	}
}
