/*
 * The 设置 screen of ActivityOutPopRead and ActivityOutAppRead: the read-aloud switches that
 * BusinessUtil keeps and those screens have no box for (queue new text while reading, read a
 * link's web page).
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;

public class ActivitySetting extends ActivityFrame {

	private TextView tvWaitRead, tvGetUrlContent;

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
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("设置");
		setChecked(tvWaitRead, BusinessUtil.isWaitRead());
		setChecked(tvGetUrlContent, BusinessUtil.isGetUrlContent());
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
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}
}
