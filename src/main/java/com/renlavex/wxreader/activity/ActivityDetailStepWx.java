/*
 * Static help screen: the detailed steps of reading copied text aloud.
 * Linked from ActivityHelpWx and ActivityHelp10Wx. The numbered steps are the text of its
 * layout, so it has no listeners or data.
 */
package com.renlavex.wxreader.activity;

import android.view.View;

import com.renlavex.wxreader.R;

/** 复制文字朗读的详细步骤 */
public class ActivityDetailStepWx extends ActivityFrame {

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_detail_step);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("复制文字朗读的详细步骤");
		btnBack.setVisibility(View.VISIBLE);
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
