/*
 * The 设置 screen of ActivityOutPopRead and ActivityOutAppRead: the read-aloud switches that
 * BusinessUtil keeps (queue new text while reading, read a link's web page, leave the read screen
 * once reading starts) and links to the speech engine and floating control style screens.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;

public class ActivitySetting extends ActivityFrame {

	private TextView tvWaitRead, tvGetUrlContent, tvAutoExit;
	private TextView tvSetTts, tvSetPopReadType;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_setting);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		tvWaitRead = (TextView) findViewById(R.id.tvWaitRead);
		tvGetUrlContent = (TextView) findViewById(R.id.tvGetUrlContent);
		tvAutoExit = (TextView) findViewById(R.id.tvAutoExit);
		tvSetTts = (TextView) findViewById(R.id.tvSetTts);
		tvSetPopReadType = (TextView) findViewById(R.id.tvSetPopReadType);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("设置");
		setChecked(tvWaitRead, BusinessUtil.isWaitRead());
		setChecked(tvGetUrlContent, BusinessUtil.isGetUrlContent());
		setChecked(tvAutoExit, BusinessUtil.isAutoExitOutPopRead());
	}

	/** Shows the checkbox drawable of a switch row, as the other setting screens do. */
	private void setChecked(TextView tv, boolean checked) {
		tv.setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.wx_checkbox_selected : R.drawable.wx_checkbox_unselected, 0, 0, 0);
	}

	@Override
	protected void setListeners() {
		tvWaitRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean waitRead = !BusinessUtil.isWaitRead();
				BusinessUtil.setWaitRead(waitRead);
				setChecked(tvWaitRead, waitRead);
			}
		});
		tvGetUrlContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean getUrlContent = !BusinessUtil.isGetUrlContent();
				BusinessUtil.setGetUrlContent(getUrlContent);
				setChecked(tvGetUrlContent, getUrlContent);
			}
		});
		tvAutoExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean autoExit = !BusinessUtil.isAutoExitOutPopRead();
				BusinessUtil.setAutoExitOutPopRead(autoExit);
				setChecked(tvAutoExit, autoExit);
			}
		});
		tvSetTts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivitySetTts.class));
			}
		});
		tvSetPopReadType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivitySetPopReadType.class));
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}
}
