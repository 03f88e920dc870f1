/*
 * Batch-deletes downloaded chapters of one book, which arrives as a serializable intent extra. It
 * lists that book's finished download files and lets the user tick them by tapping a row or using
 * a select-all toggle. It then deletes the ticked files through DownloadManager. mChapters is the
 * adapter's backing list, and the ticked files live in the adapter's getCheckedChapters
 * collection, which these handlers edit directly.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloadedChapterEditor extends ActivityFrame {
	public List<ModelDownloadFile> mChapters;
	private LoadMoreListView lvChapter;
	private Button btnDelete;
	private AdapterChapterDownloadedEditor mChapterListAdapter;
	private ModelAudioBook mBook;
	private Button btnSelectAll;
	public static final String BOOK = "book";

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_audio_activity_downloading_chapter_edidtor);
	}

	@Override
	protected void initValues() {
		// Must be set before refreshChapterList, which queries by mBook's id.
		mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
		mChapters = new ArrayList<ModelDownloadFile>();
		mChapterListAdapter = new AdapterChapterDownloadedEditor(mChapters,
				mActivityFrame);
		refreshChapterList();
	}

	// 刷新章节信息
	private void refreshChapterList() {
		List<ModelDownloadFile> mDownloadedChapters = DownloadManager
				.getInstance().getBookFinishFiles(mBook.getId());
		mChapters.clear();
		// A null result from the manager leaves the list empty.
		if (mDownloadedChapters != null)
			mChapters.addAll(mDownloadedChapters);
	}

	@Override
	protected void initViews() {
		lvChapter = (LoadMoreListView) findViewById(R.id.listView);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		lvChapter.setEmptyViewEmpty();
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("批量删除");
		btnBack.setVisibility(View.VISIBLE);
		lvChapter.getTvEmpty().setText(Html.fromHtml("本书没有已下载的章节"));
	}

	@Override
	protected void setListeners() {
		btnSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label doubles as toggle state: "反选" means all chapters are ticked, so the
				// set is cleared; otherwise every chapter is added.
				if (btnSelectAll.getText().toString().equals("反选")) {
					// 如果当前按钮显示是反选
					btnSelectAll.setText("全选");
					mChapterListAdapter.getCheckedChapters().clear();
					mChapterListAdapter.notifyDataSetChanged();
				} else {
					btnSelectAll.setText("反选");
					mChapterListAdapter.getCheckedChapters().addAll(mChapters);
					mChapterListAdapter.notifyDataSetChanged();
				}
			}
		});
		lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row tap toggles that chapter in or out of the checked set.
				if (mChapterListAdapter.getCheckedChapters().contains(
						mChapters.get(position))) {
					mChapterListAdapter.getCheckedChapters().remove(
							mChapters.get(position));
				} else {
					mChapterListAdapter.getCheckedChapters().add(
							mChapters.get(position));
				}
				mChapterListAdapter.notifyDataSetChanged();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mChapterListAdapter.getCheckedChapters().size() == 0) {
					MethodsUtil.showToast("请选择要删除的文件");
				} else {
					// The checked collection is passed to the manager unchanged, then used by
					// removeAll, and cleared only afterwards; clearing it earlier would leave
					// nothing to delete or remove.
					DownloadManager.getInstance().deleteDownloadFiles(
							mChapterListAdapter.getCheckedChapters());
					mChapters.removeAll(mChapterListAdapter.getCheckedChapters());
					mChapterListAdapter.getCheckedChapters().clear();
					mChapterListAdapter.notifyDataSetChanged();
					MethodsUtil.showToast("删除成功");
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		lvChapter.setAdapter(mChapterListAdapter);
	}

	@Override
	protected void initOver() {
	}
}
