/*
 * The audio downloads screen (opened from the book store's download button). Two tabs: 已下载 lists
 * the books with finished chapters (AdapterBookDownloaded; a tap opens ActivityDownloadedBookDetail)
 * and 下载中 lists the chapter files not finished yet, each with its start/stop/retry controls
 * (AdapterChapterDownload). 编辑 opens the editor of the tab shown (ActivityDownloadedBookEditor or
 * ActivityDownloadingChapterEditor); btnRight opens the download settings (ActivityAudioSetting).
 * Both lists follow DownloadManager through its listener while the screen exists.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.wxaudio.ActivityAudioSetting;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
public class ActivityAudioDownloadManager extends ActivityFrame implements DownloadManager.OnDownloadListener {

	private TextView tvDownloaded, tvDownloading;
	private LoadMoreListView listViewDownloaded, listViewDownloading;
	private Button btnEdit;

	/** Shared with their adapters, so they are only cleared and refilled. */
	private List<ModelAudioBook> mBooks;
	private AdapterBookDownloaded mBookAdapter;
	private List<ModelDownloadFile> mFiles;
	private AdapterChapterDownload mFileAdapter;

	/** 0 已下载, 1 下载中 */
	private int curTab;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_audio_activity_download_manager);
	}

	@Override
	protected void initValues() {
		mBooks = new ArrayList<>();
		mBookAdapter = new AdapterBookDownloaded(mBooks, mActivityFrame);
		mFiles = new ArrayList<>();
		mFileAdapter = new AdapterChapterDownload(mFiles, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvDownloaded = (TextView) findViewById(R.id.tvDownloaded);
		tvDownloading = (TextView) findViewById(R.id.tvDownloading);
		listViewDownloaded = (LoadMoreListView) findViewById(R.id.listViewDownloaded);
		listViewDownloading = (LoadMoreListView) findViewById(R.id.listViewDownloading);
		btnEdit = (Button) findViewById(R.id.btnEdit);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("下载管理");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("设置");
		listViewDownloaded.getTvEmpty().setText("没有已下载的有声书");
		listViewDownloading.getTvEmpty().setText("没有正在下载的内容");
		showTab(0);
	}

	@Override
	protected void setListeners() {
		tvDownloaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		tvDownloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		listViewDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= mBooks.size()) {
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityDownloadedBookDetail.class);
				intent.putExtra(ActivityDownloadedBookDetail.BOOK, mBooks.get(position));
				startActivity(intent);
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curTab == 0) {
					startActivity(new Intent(mActivityFrame, ActivityDownloadedBookEditor.class));
				} else {
					startActivity(new Intent(mActivityFrame, ActivityDownloadingChapterEditor.class));
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityAudioSetting.class));
			}
		});
		// Removed again in onDestroy.
		DownloadManager.getInstance().getDownloadListeners().add(this);
	}

	@Override
	protected void setAdapters() {
		listViewDownloaded.setAdapter(mBookAdapter);
		listViewDownloading.setAdapter(mFileAdapter);
	}

	@Override
	protected void initOver() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The editors and the book detail may have deleted files meanwhile.
		refreshLists();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance().getDownloadListeners().remove(this);
	}

	private void showTab(int tab) {
		curTab = tab;
		tvDownloaded.setTextColor(getResources().getColor(tab == 0 ? R.color.selected_color : R.color.un_selected_color));
		tvDownloading.setTextColor(getResources().getColor(tab == 1 ? R.color.selected_color : R.color.un_selected_color));
		listViewDownloaded.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		listViewDownloading.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Books with finished chapters, and every file whose state is not 3 (finished).
	 */
	private void refreshLists() {
		mBooks.clear();
		mBooks.addAll(DownloadManager.getInstance().getDownloadedBooks());
		mBookAdapter.notifyDataSetChanged();
		listViewDownloaded.setEmptyViewEmpty();

		mFiles.clear();
		for (ModelDownloadFile file : DownloadManager.getInstance().getDownloadFiles()) {
			if (file.getDownloadState() != DownloadManager.STATE_FINISH) {
				mFiles.add(file);
			}
		}
		mFileAdapter.notifyDataSetChanged();
		listViewDownloading.setEmptyViewEmpty();

		tvDownloaded.setText("已下载(" + mBooks.size() + ")");
		tvDownloading.setText("下载中(" + mFiles.size() + ")");
	}

	@Override
	public void onStateChanged(ModelDownloadFile file) {
		// Progress and state of one file: the rows read it again when redrawn.
		mFileAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFileChanged() {
		refreshLists();
	}
}
