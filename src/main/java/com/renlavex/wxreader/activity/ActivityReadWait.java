/*
 * Shows the reading queue: the records from ReadRecordDao.getWaitArray are copied into mItems,
 * which the adapter displays. The activity registers itself as GlobalManager's read-wait listener
 * in initOver and clears that registration in onDestroy. While registered, onChanged reloads the
 * queue whenever another screen queues an item, as ActivityReadRecord does after inserting one. A
 * tap opens the record in a web or text view by type, and a long press deletes it after
 * confirmation. onResume applies the same ad rules as the history screen.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterReadWaitList;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.jj.FlowReaderAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityReadWait extends ActivityFrame implements GlobalManager.ReadWaitListener {

	private LoadMoreListView mListView;
	private AdapterReadWaitList mAdapter;

	/**
	 * A copy of the database queue that the adapter shares; every reload clears and refills it in
	 * place so the adapter keeps the same list.
	 */
	private List<ModelReadRecord> mItems;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_read_record);
	}

	@Override
	protected void initValues() {
		mItems = new ArrayList<ModelReadRecord>();
		mItems.addAll(ReadRecordDao.getInstance().getWaitArray());
		mAdapter = new AdapterReadWaitList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		mListView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("朗读队列");

		mListView.getTvEmpty().setText("没有排队的内容");
		mListView.setEmptyViewEmpty();
		// Reuses the history layout, so the prompt text that belongs to it is hidden here.
		findViewById(R.id.tvPrompt).setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the item count are ignored so mItems.get cannot throw.
				if (position >= mItems.size()) {
					return;
				}
				ModelReadRecord record = mItems.get(position);
				if (record.getType() == 1) {
					Intent intent = new Intent(mActivityFrame, ActivityWebView.class);
					intent.putExtra("record", record);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityTextView.class);
					intent.putExtra("record", record);
					startActivity(intent);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position >= mItems.size()) {
					return true;
				}
				final ModelReadRecord record = mItems.get(position);
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "您确认要删除此条朗读吗", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The queue can be reloaded through onChanged while the dialog is
								// open, so the record chosen on long click is deleted, not the index.
								ReadRecordDao.getInstance().delete(record.getId());
								// remove fails when a reload has replaced the objects; the list is
								// then rebuilt from the database, which no longer holds the
								// deleted row.
								if (!mItems.remove(record)) {
									mItems.clear();
									mItems.addAll(ReadRecordDao.getInstance().getWaitArray());
								}
								mAdapter.notifyDataSetChanged();
								MethodsUtil.showToast("删除成功");
							}
						}, "取消", null, true);
				return true;
			}
		});

		MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), MethodsUtil.getScreenDensity() * 120f);
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		// From here until onDestroy, queue changes made elsewhere reach onChanged.
		GlobalManager.getInstance().setReadWaitListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration so that GlobalManager no longer calls back into a destroyed
		// activity.
		GlobalManager.getInstance().setReadWaitListener(null);
	}

	@Override
	public void onChanged() {
		mItems.clear();
		mItems.addAll(ReadRecordDao.getInstance().getWaitArray());
		mAdapter.notifyDataSetChanged();
	}

	private long lastBannerAdTime;

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the screen returns to the front, even when the list has not
		// changed.
		mAdapter.notifyDataSetChanged();
		if (!GlobalManager.getInstance().isExpired()) {
			LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
			llAd.removeAllViews();
			llAd.setVisibility(View.GONE);
		} else {
			// A new banner is requested after more than 60 seconds, and the timer resets only when
			// doShow returns 1.
			if (System.currentTimeMillis() - lastBannerAdTime > 60000) {
				LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
				llAd.setVisibility(View.VISIBLE);
				llAd.removeAllViews();
				if (FlowReaderAdManager.getInstance().doShow(llAd) == 1) {
					lastBannerAdTime = System.currentTimeMillis();
				}
			}
		}
	}

}
