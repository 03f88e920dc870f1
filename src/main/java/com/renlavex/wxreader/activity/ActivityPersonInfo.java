/*
 * 个人信息收集清单 (About → 个人信息收集清单): a fixed text, in the layout, listing which personal
 * information the app collects and what for.
 */
package com.renlavex.wxreader.activity;

import android.view.View;

import com.renlavex.wxreader.R;

public class ActivityPersonInfo extends ActivityFrame {

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_person_info);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("个人信息收集清单");
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}
}
