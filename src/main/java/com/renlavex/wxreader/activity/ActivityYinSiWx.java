/*
 * Shows a policy document: the ModelWeb passed as extra "web" gives the title and the page's URL.
 * A document without a URL shows its title only.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelWeb;

public class ActivityYinSiWx extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_activity_yinsi);
		ModelWeb web = (ModelWeb) getIntent().getSerializableExtra("web");
		((TextView) findViewById(R.id.tvTitle)).setText(web.getTitle());
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (web.getUrl() != null && web.getUrl().length() > 0) {
			((WebView) findViewById(R.id.webView)).loadUrl(web.getUrl());
		}
	}
}
