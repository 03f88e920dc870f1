/*
 * The audio books whose paid chapters are bought without asking (turned on in the chapter list's
 * buy prompt, kept by BusinessUtil). Opened from 购买的书 (llAutoBuy); tapping a book turns its
 * auto-buy off after a confirmation.
 */
package com.renlavex.readernovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterAutoBuyBookList;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityAutoBuyBooks extends ActivityFrame {

	/**
	 * Rows of the list; filled in setAdapters from mBooks through mAdapter.
	 */
	private ListView listView;
	private TextView tvEmpty;
	/**
	 * A copy of the auto-buy list, made through the ArrayList copy constructor, so removing a row
	 * here leaves the collection BusinessUtil returned as it was; the store itself is changed only
	 * through setAutoBuyAudio.
	 */
	private List<ModelBook> mBooks;
	private AdapterAutoBuyBookList mAdapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_auto_buy_books);
	}

	@Override
	protected void initValues() {
		mBooks = new ArrayList<>(BusinessUtil.getAutoBuyAudioBooks());
		mAdapter = new AdapterAutoBuyBookList(mBooks, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("自动购买");
		updateEmpty();
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Positions past the last book, such as a footer row, are ignored.
				if (position >= mBooks.size()) {
					return;
				}
				// Captured as final so the dialog's button handler still acts on this book after
				// the list changes.
				final ModelBook book = mBooks.get(position);
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n取消自动购买《" + book.getBookName() + "》的后续章节?\n",
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Turns auto-buy off in the store first, then drops the row, so
								// the screen never shows a book whose flag is still on.
								BusinessUtil.setAutoBuyAudio(book.toAudioBook(), false);
								mBooks.remove(book);
								mAdapter.notifyDataSetChanged();
								// Needed after each removal: once the last book goes, the empty
								// notice appears.
								updateEmpty();
								MethodsUtil.showToast("已取消自动购买");
							}
						}, "取消", null, true);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
	}

	private void updateEmpty() {
		// Empty list shows tvEmpty; one or more books hide it.
		tvEmpty.setVisibility(mBooks.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
