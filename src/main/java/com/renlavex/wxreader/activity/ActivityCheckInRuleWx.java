/*
 * Shows the check-in reward rules passed in by the caller. The starting activity must put the rule
 * text in the intent under RULE; initValues reads it and setValuesForViews shows it after a fixed
 * heading.
 */
package com.renlavex.wxreader.activity;

import android.widget.TextView;

import com.renlavex.wxreader.R;

/**
 * 签到规则
 * 
 */
public class ActivityCheckInRuleWx extends ActivityFrame {

	/**
	 * Intent extra key for the rule text that this screen displays.
	 */
	public static final String RULE = "rule";
	
	private TextView tvPrompt;
	
	private String mRule;
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_check_in_rule);
	}

	@Override
	protected void initValues() {
		mRule = getIntent().getStringExtra(RULE);
	}

	@Override
	protected void initViews() {
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
	}

	@Override
	protected void setValuesForViews() {
		
		// The rule text goes on the lines after the heading.
		tvPrompt.setText("签到领阅币规则:\n" + mRule);
	}

	@Override
	protected void setAdapters() {
		
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void initOver() {
		
	}

}
