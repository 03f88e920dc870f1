/*
 * Static help screen explaining how to make read-aloud content public. It only sets its layout and
 * title, shows the back button and hides the right button, and it has no listeners or data.
 */
package com.renlavex.wxreader.activity;

import android.view.View;

import com.renlavex.wxreader.R;

/** 说明如何将朗读过的内容公开的界面 */
public class ActivityOpenStep extends ActivityFrame {

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_open_step);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("如何将朗读过的内容公开到大家都在听里");
		btnBack.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void initOver() {
	}

	@Override
	protected void initValues() {
	}

}
