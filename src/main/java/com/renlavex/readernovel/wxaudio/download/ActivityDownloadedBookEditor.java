/*
 * Batch-deletes downloaded audio books. It lists every book that DownloadManager reports as
 * downloaded and lets the user tick books by tapping a row or using a select-all toggle. It then
 * deletes all finished files of the ticked books in one call. The ticked set lives in the
 * adapter's getCheckedBooks collection, which these handlers edit directly before asking the
 * adapter to redraw.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloadedBookEditor extends ActivityFrame {
	private ListView listView;
	private AdapterBookDownloadedEditor mAdapter;
	private List<ModelAudioBook> mBooks;
	private Button btnDelete, btnSelectAll;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_audio_activity_downloaded_book_edidtor);
	}

	@Override
	protected void initValues() {
		mBooks = new ArrayList<ModelAudioBook>();
		mAdapter = new AdapterBookDownloadedEditor(mBooks, mActivityFrame);
	}

	// 刷新已下载的书
	private void refreshDownloadedBooks() {
		List<ModelAudioBook> mDownloadedBooks = DownloadManager.getInstance()
				.getDownloadedBooks();
		mBooks.clear();
		mBooks.addAll(mDownloadedBooks);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("批量删除");
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		btnSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's label holds the toggle state: "反选" means everything is ticked, so a
				// click clears the set; otherwise every book is added.
				if (btnSelectAll.getText().toString().equals("反选")) {
					// 如果当前按钮是反选
					mAdapter.getCheckedBooks().clear();
					btnSelectAll.setText("全选");
				} else {
					mAdapter.getCheckedBooks().addAll(mBooks);
					btnSelectAll.setText("反选");
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapter.getCheckedBooks().size() == 0) {
					MethodsUtil.showToast("请选择你要删除的书籍");
				} else {
					// Gathers the finished files of every ticked book into one list; a book with a
					// null result adds nothing.
					List<ModelDownloadFile> mChapters = new ArrayList<ModelDownloadFile>();
					for (ModelAudioBook mBook : mAdapter.getCheckedBooks()) {
						List<ModelDownloadFile> mBookChapters = DownloadManager
								.getInstance().getBookFinishFiles(mBook.getId());
						if (mBookChapters != null) {
							mChapters.addAll(mBookChapters);
						}
					}
					DownloadManager.getInstance().deleteDownloadFiles(mChapters);
					MethodsUtil.showToast("删除成功");
					// removeAll must run before the checked set is cleared, since it uses that set
					// to decide which books to drop.
					mBooks.removeAll(mAdapter.getCheckedBooks());
					mAdapter.getCheckedBooks().clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row tap toggles that book in or out of the checked set.
				if (mAdapter.getCheckedBooks().contains(mBooks.get(position))) {
					mAdapter.getCheckedBooks().remove(mBooks.get(position));
				} else {
					mAdapter.getCheckedBooks().add(mBooks.get(position));
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		// The book list is filled only here, so it reflects the downloads present when the screen
		// opened.
		refreshDownloadedBooks();
		mAdapter.notifyDataSetChanged();
	}
}
