/*
 * Shows a web page in the app: the ModelWeb in extra "web" gives the title and the URL. Links of
 * the page open in the same view; a link to another app's scheme is handed to the system. Back
 * goes back in the page history first.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelWeb;

public class ActivityWeb extends ActivityFrame {

	private WebView webView;
	private ModelWeb web;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_web);
	}

	@Override
	protected void initValues() {
		web = (ModelWeb) getIntent().getSerializableExtra("web");
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(web.getTitle());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	@Override
	protected void setListeners() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				// e.g. a pay or app link: let the app that owns the scheme open it.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {
		if (web.getUrl() != null && web.getUrl().length() > 0) {
			webView.loadUrl(web.getUrl());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
