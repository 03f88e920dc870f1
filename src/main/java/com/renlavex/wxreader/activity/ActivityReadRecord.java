/*
 * Shows the stored reading history from ReadRecordDao in a list and opens a record in
 * ActivityWebView when its type is 1, or in ActivityTextView otherwise. A long press opens a small
 * dialog that either deletes the record after confirmation or queues a fresh copy of it for
 * reading. The right title button clears all history after confirmation. The records list is the
 * same instance the adapter displays, so each change to it is followed by notifyDataSetChanged.
 * onResume either hides the ad container or refills the banner, depending on
 * GlobalManager.isExpired.
 */
package com.renlavex.wxreader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterReadRecordList;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.jj.FlowReaderAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class ActivityReadRecord extends ActivityFrame {

	private LoadMoreListView listView;
	private AdapterReadRecordList adapter;
	/**
	 * Shared with the adapter by reference, so it is changed in place (clear, remove) and never
	 * reassigned after initValues.
	 */
	private List<ModelReadRecord> records;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_read_record);
	}

	@Override
	protected void initValues() {
		records = ReadRecordDao.getInstance().getHistoryRecords();
		adapter = new AdapterReadRecordList(records, mActivityFrame);

	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("朗读历史");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("清 空");

		listView.getTvEmpty().setText("没有朗读记录");
		listView.setEmptyViewEmpty();
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the record count are ignored so that records.get cannot
				// throw.
				if (position >= records.size()) {
					return;
				}
				ModelReadRecord record = records.get(position);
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
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
				if (position >= records.size()) {
					// Returns true even for ignored positions, so the long press is always
					// consumed and no click follows it.
					return true;
				}
				showOpDialog(records.get(position));
				return true;
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要清空所有的朗读记录吗?", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The database rows are removed first, then the in-memory list is
								// emptied so the adapter shows the same empty state.
								ReadRecordDao.getInstance().deleteAllHistory();
								records.clear();
								adapter.notifyDataSetChanged();
								MethodsUtil.showToast("清空成功");
							}
						}, "取消", null, true);
			}
		});

		// Caps the ad area at 120 density-independent pixels, for example 360 px at a density of
		// 3.
		MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), MethodsUtil.getScreenDensity() * 120f);
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {

	}

	private void showOpDialog(final ModelReadRecord selectedRecord) {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_my_favorite_op, null);
		// Dialog width is the screen width less 40 dp of margin, for example 1080 - 3 * 40 = 960
		// px.
		int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40f);
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.tvDel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteHistory(selectedRecord);
			}
		});
		view.findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A URL record is queued with only its URL, type, time and wait flag; loadWaitUrl
				// then fetches its content.
				if (selectedRecord.getType() == 1) {
					ModelReadRecord record = new ModelReadRecord();
					record.setUrl(selectedRecord.getUrl());
					record.setType(1);
					record.setTime(System.currentTimeMillis());
					record.setWait(1);
					ReadRecordDao.getInstance().insertRecord(record);
					// The listener is null unless a screen has registered it, as ActivityReadWait
					// does while it is open, so the call is guarded.
					if (GlobalManager.getInstance().getReadWaitListener() != null) {
						GlobalManager.getInstance().getReadWaitListener().onChanged();
					}
					StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
					LoadUrlContentManager.getInstance().loadWaitUrl(record);
				} else {
					ModelReadRecord record = new ModelReadRecord();

					// The list model may hold no full text, so it is read from the database by id
					// and cached on the selected record before it is copied.
					if (selectedRecord.getContent() == null || selectedRecord.getContent().length() == 0) {
						selectedRecord.setContent(ReadRecordDao.getInstance().getRecord(selectedRecord.getId()));
					}
					record.setContent(selectedRecord.getContent());
					record.setTime(System.currentTimeMillis());
					String content = selectedRecord.getContent();
					// The preview keeps at most 80 characters: 200 characters become the first 80
					// plus "...", which is 83, while 80 or fewer are kept whole.
					if (content.length() > 80) {
						content = content.substring(0, 80) + "...";
					}
					record.setShortContent(content);
					record.setType(0);
					record.setWait(1);
					ReadRecordDao.getInstance().insertRecord(record);
					if (GlobalManager.getInstance().getReadWaitListener() != null) {
						GlobalManager.getInstance().getReadWaitListener().onChanged();
					}
					StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
				}
			}
		});
		view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes by id in the database and removes the same object from the shared list, so the row
	 * and the stored record go together.
	 */
	private void deleteHistory(final ModelReadRecord record) {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "您确认要删除此条记录吗", "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReadRecordDao.getInstance().delete(record.getId());
						records.remove(record);
						adapter.notifyDataSetChanged();
						MethodsUtil.showToast("删除成功");
					}
				}, "取消", null, true);
	}

	/**
	 * Time in milliseconds of the last banner shown with a result of 1; it starts at 0, so the
	 * first eligible resume always tries to show one.
	 */
	private long lastBannerAdTime;

	@Override
	public void onResume() {
		super.onResume();
		// When GlobalManager reports not expired, the ad container is emptied and hidden.
		if (!GlobalManager.getInstance().isExpired()) {
			LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
			llAd.removeAllViews();
			llAd.setVisibility(View.GONE);
		} else {
			// A new banner is requested only after more than 60000 ms (60 s), and the timer resets
			// only when doShow returns 1, so a failed attempt is retried on the next resume.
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
