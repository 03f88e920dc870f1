/*
 * Shows the chapters of one audio book whose downloads have finished, with a file count and disk
 * usage summary. From here the user can play a finished chapter, or open screens to download more
 * chapters, batch-delete chapters or view the book's details. The book arrives as a serializable
 * intent extra, and its id keys every lookup into DownloadManager, PlayHistoryDao and
 * AudioBookChapterManager. mChapterList is shared with the adapter and is rebuilt from
 * DownloadManager when this activity, registered as a download listener, hears of a finished file
 * for this book or of any file change.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.util.StringUtil;
import com.renlavex.readernovel.wxaudio.ActivityAudioBookDetail;
import com.renlavex.readernovel.wxaudio.AudioBookChapterManager;
import com.renlavex.readernovel.wxaudio.PlayHistoryDao;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.readernovel.wxaudio.model.ModelPlayHistory;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloadedBookDetail extends ActivityFrame implements
		DownloadManager.OnDownloadListener {
	private LoadMoreListView listView;
	private AdapterChapterDownload mChapterAdapter;
	public static final String BOOK = "book";
	private ModelAudioBook mBook;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place rather than replaced, so
	 * the adapter keeps seeing the same instance.
	 */
	private List<ModelDownloadFile> mChapterList;
	private Button btnDownload, btnEdit, btnDetail;
	private TextView tvInfo;
	private View playRecord;
	private View llPlayRecord;
	private ImageView ivContinuePlay;
	private View ivClosePlayRecord;
	private TextView tvRecordChapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_audio_activity_downloaded_book_detail);
	}

	@Override
	protected void initValues() {
		// Must be read before refreshChapterList, which queries by mBook's id.
		mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
		mChapterList = new ArrayList<ModelDownloadFile>();
		mChapterAdapter = new AdapterChapterDownload(mChapterList,
				mActivityFrame);
		refreshChapterList();
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		listView.setEmptyViewEmpty();
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setVisibility(View.VISIBLE);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		playRecord = findViewById(R.id.playRecord);
		llPlayRecord = findViewById(R.id.llPlayRecord);
		ivContinuePlay = (ImageView) findViewById(R.id.ivContinuePlay);
		ivClosePlayRecord = findViewById(R.id.ivClosePlayRecord);
		tvRecordChapter = (TextView) findViewById(R.id.tvRecordChapter);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText(mBook.getName());
		listView.getTvEmpty().setText(Html.fromHtml("没有下载的章节"));
		// Makes the play-record bar's background mostly transparent: alpha 50 out of 255.
		llPlayRecord.getBackground().setAlpha(50);
		refreshInfo();
	}

	@Override
	protected void setListeners() {
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivityChapterSelectDownload.class);
				intent.putExtra(BOOK, mBook);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past the size of mChapterList have no backing entry and are
				// ignored.
				if (position < mChapterList.size()) {
					ModelDownloadFile mDownloadChapter = mChapterList.get(position);
					// state 3: download finished
					if (mDownloadChapter.getDownloadState() == 3) {
						startPlay(mDownloadChapter);
					}
				}
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivityDownloadedChapterEditor.class);
				intent.putExtra(ActivityDownloadedChapterEditor.BOOK, mBook);
				startActivity(intent);
			}
		});
		playRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		ivContinuePlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessUtil.playAudioBook(mBook, mActivityFrame);
				playRecord.setVisibility(View.GONE);
			}
		});

		ivClosePlayRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playRecord.setVisibility(View.GONE);
			}
		});
		btnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,
						ActivityAudioBookDetail.class);
				intent.putExtra(ActivityAudioBookDetail.BOOK, mBook);
				startActivity(intent);
			}
		});
		// Registers for download callbacks; onDestroy removes this activity again, so the listener
		// list does not keep holding it.
		DownloadManager.getInstance().getDownloadListeners().add(this);
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mChapterAdapter);
	}

	@Override
	protected void initOver() {
		// The record bar is offered only when the player holds no book or a book with a different
		// id; getHistory shows it if a history exists, and the delayed task hides it again after
		// 20000 ms.
		if (AudioPlayerManager.getInstance().getBook() == null
				|| AudioPlayerManager.getInstance().getBook().getId() != mBook
						.getId()) {
			getHistory();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					playRecord.setVisibility(View.GONE);
				}
			}, 20000);
		}
	}

	private void refreshChapterList() {
		List<ModelDownloadFile> mChapters = DownloadManager.getInstance()
				.getBookFinishFiles(mBook.getId());
		mChapterList.clear();
		// A null result from the manager leaves the list empty.
		if (mChapters != null)
			mChapterList.addAll(mChapters);
	}

	private void refreshInfo() {
		// 刷新信息
		ModelDownloadBookFileCount bookDownloadInfo = new ModelDownloadBookFileCount();
		DownloadManager.getInstance().getBookFileCount(mBook.getId(),
				bookDownloadInfo);
		tvInfo.setVisibility(View.VISIBLE);

		// The file count is taken from mChapterList, so refreshChapterList must run first for the
		// two figures to match; the finished size is divided by 1024 twice to express it in MB.
		tvInfo.setText(Html.fromHtml("共 <font color=\"#ff8400\">"
				+ mChapterList.size() + "</font> 个文件<br>占用空间 <font color=\"#ff8400\">"
				+ DownloadManager.getInstance()
						.getFinishedFileSize(mBook.getId()) / 1024 / 1024
				+ "</font> MB"));
	}

	private void startPlay(ModelDownloadFile mDownloadFile) {

		// A finished record whose file is missing is not played; the user is asked to re-download
		// or remove it instead.
		if (!DownloadManager.getInstance().isDownloadChapterFileExist(
				mDownloadFile)) {
			promptDownloadChapterFileNotExist(mDownloadFile);
			return;
		}

		// The player receives the whole chapter list of the book, not only the downloaded
		// chapters, together with the chosen chapter.
		List<ModelAudioChapter> mChapters = AudioBookChapterManager
				.getInstance().getBookChapterDao(mBook.getId())
				.getBookChapters();

		AudioPlayerManager.getInstance().startPlay(mBook,
				mDownloadFile.getChapter(), mChapters,
				AudioPlayerManager.PlayType.BOOK, 0L);

		BusinessUtil.gotoAudioPlayer(mActivityFrame);
		mChapterAdapter.notifyDataSetChanged();

	}

	private void promptDownloadChapterFileNotExist(
			final ModelDownloadFile mDownloadFile) {
		DialogUtil.showTwoButtonDialog(
				mActivityFrame,
				"提示",
				mDownloadFile.getTitle() + "下载文件不存在，可能已被删除.",
				"重新下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both choices delete the download record first; re-download then queues
						// the same chapter again, and both drop it from the shown list.
						DownloadManager.getInstance().deleteDownloadFile(
								mDownloadFile);
						DownloadManager.getInstance().addDownloadFile(mBook,
								mDownloadFile.getChapter());
						mChapterList.remove(mDownloadFile);
						mChapterAdapter.notifyDataSetChanged();
						MethodsUtil.showToast("已重新加入下载");
					}
				}, "移除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadManager.getInstance().deleteDownloadFile(
								mDownloadFile);
						mChapterList.remove(mDownloadFile);
						mChapterAdapter.notifyDataSetChanged();
						MethodsUtil.showToast("移除成功");
					}
				}, true);
	}

	private void getHistory() {
		ModelPlayHistory mHistory = PlayHistoryDao.getInstance().getHistory(
				mBook.getId());
		if (mHistory != null) {
			StringBuilder sb = new StringBuilder();
			// Text takes the form last chapter title, then "--", then the formatted last play
			// position.
			sb.append(mHistory.getLastPlayChapterTitle()).append("--")
					.append(StringUtil.formatSongTime(mHistory.getLastPlayPos()));
			tvRecordChapter.setText(sb.toString());
			playRecord.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance().getDownloadListeners().remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current list on every return to this screen; it does not query
		// the manager again.
		mChapterAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStateChanged(ModelDownloadFile downloadChapter) {
		// Only finished downloads of this book trigger a reload; other states and other books are
		// ignored.
		if (downloadChapter.getDownloadState() == 3
				&& downloadChapter.getBookId() == mBook.getId()) {
			refreshChapterList();
			mChapterAdapter.notifyDataSetChanged();
			refreshInfo();
		}

	}

	@Override
	public void onFileChanged() {
		// Any file change reloads the list and the summary, with no filter by book.
		refreshChapterList();
		mChapterAdapter.notifyDataSetChanged();
		refreshInfo();

	}

}
