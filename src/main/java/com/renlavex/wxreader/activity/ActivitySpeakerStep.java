/*
 * Static help screen: how to change the speaker (voice) of the speech engine.
 * Linked from ActivityHelpWx and ActivityHelp10Wx. The numbered steps are the text of its
 * layout, so it has no listeners or data.
 */
package com.renlavex.wxreader.activity;

import android.view.View;

import com.renlavex.wxreader.R;

/** 如何更换朗读发音人 */
public class ActivitySpeakerStep extends ActivityFrame {

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_speaker_step);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("如何更换朗读发音人");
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
