/*
 * Lists every chapter download that has not finished, so the user can tick several and delete them
 * together. refreshDownloadingFile copies each file from DownloadManager whose state is not 3 into
 * mFiles. The adapter is built on that same list and also owns the set of ticked files. Every
 * handler changes mFiles or that set and then calls notifyDataSetChanged, which is how the list is
 * redrawn. Select-all fills or empties the set, a row tap toggles one file, and delete passes the
 * ticked files to DownloadManager and then drops them from the list.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloadingChapterEditor extends ActivityFrame {

	private LoadMoreListView listView;
	private Button btnDelete;
	private Button btnSelectAll;
	/**
	 * The adapter holds this same list object, so it is only changed in place and never
	 * reassigned; a new list here would leave the adapter showing the old one.
	 */
	public List<ModelDownloadFile> mFiles;
	private AdapterChapterDownloadingEditor mAdapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_audio_activity_downloading_chapter_edidtor);
	}

	@Override
	protected void initValues() {
		mFiles = new ArrayList<>();
		mAdapter = new AdapterChapterDownloadingEditor(mFiles, mActivityFrame);
		refreshDownloadingFile();
	}

	/**
	 * Filters into a temporary list and then swaps the contents of mFiles in place, so the
	 * adapter's reference stays valid. For example, files in states 0, 3 and 1 leave two entries,
	 * and the finished one is left out.
	 */
	private void refreshDownloadingFile() {
		List<ModelDownloadFile> tempFiles = new ArrayList<>();
		List<ModelDownloadFile> files = DownloadManager.getInstance().getDownloadFiles();
		for (ModelDownloadFile file : files) {
			// state 3: download finished
			if (file.getDownloadState() != 3)
				tempFiles.add(file);
		}
		mFiles.clear();
		mFiles.addAll(tempFiles);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("批量删除");
		btnBack.setVisibility(View.VISIBLE);
		listView.getTvEmpty().setText("没有正在下载的内容");
		listView.setEmptyViewEmpty();
	}

	@Override
	protected void setListeners() {
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's own label is the only record of the select-all mode. "反选" means
				// everything was ticked, so a click clears the set. Single row taps never change
				// this label, so it can disagree with the real selection.
				if(btnSelectAll.getText().toString().equals("反选")){
					btnSelectAll.setText("全选");
					mAdapter.getCheckedFiles().clear();
					mAdapter.notifyDataSetChanged();
				}else{
					btnSelectAll.setText("反选");
					mAdapter.getCheckedFiles().addAll(mFiles);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set membership decides the toggle. It relies on the object in mFiles matching
				// the one in the set under ModelDownloadFile's equals and hashCode.
				if (mAdapter.getCheckedFiles().contains(mFiles.get(position))) {
					mAdapter.getCheckedFiles().remove(mFiles.get(position));
				} else {
					mAdapter.getCheckedFiles().add(mFiles.get(position));
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapter.getCheckedFiles().size() == 0) {
					MethodsUtil.showToast("请选择要删除的文件");
					return;
				}
				// The ticked files are copied into a new list for DownloadManager because the set
				// itself is still needed below for removeAll before it is cleared.
				List<ModelDownloadFile> files = new ArrayList<>();
				files.addAll(mAdapter.getCheckedFiles());
				DownloadManager.getInstance().deleteDownloadFiles(files);
				MethodsUtil.showToast("删除成功");
				// Must run before clear(). In the reverse order removeAll would get an empty set,
				// and the deleted files would stay on screen.
				mFiles.removeAll(mAdapter.getCheckedFiles());
				mAdapter.getCheckedFiles().clear();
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
	}

}
