/*
 * Shows a book's chapter downloads in an editable list, each row with a checkbox, the chapter
 * title and a status word. The ticked chapters are held in mCheckedChapters. getCheckedChapters
 * hands out that live list for the caller to change before it calls notifyDataSetChanged; each
 * bind then reads it to draw the checkbox.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.wxreader.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterChapterDownloadedEditor extends AdapterBaseList<ModelDownloadFile> {

	/**
	 * This is a list rather than a set. It keeps the order in which chapters were ticked, contains
	 * is a linear scan, and adding the same file twice stores it twice.
	 */
	private List<ModelDownloadFile> mCheckedChapters=new ArrayList<>();
	
	public AdapterChapterDownloadedEditor(List<ModelDownloadFile> items, Context context) {
		super(items, context);
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder vh=(MyViewHolder) holder;
		vh.chapterName=(TextView) convertView.findViewById(R.id.tvChapterName);
		vh.tvDetail=(TextView) convertView.findViewById(R.id.tvDetail);
		vh.ivCheckBox=(ImageView) convertView.findViewById(R.id.ivCheckBox);
		// The selector drawable is fixed here. The tick is then shown only through setSelected in
		// setValuesForViews.
		vh.ivCheckBox.setImageResource(R.drawable.wx_checkbox_selector);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder vh=(MyViewHolder) holder;
		ModelDownloadFile file=mItems.get(position);
		vh.chapterName.setText(file.getTitle());
		
		// Both branches set the state, so a row never keeps a tick from an earlier bind.
		if(mCheckedChapters.contains(file))
			vh.ivCheckBox.setSelected(true);
		else
			vh.ivCheckBox.setSelected(false);
		// Download states: 0 waiting, 1 downloading, 2 paused, 4 failed, 5 preparing, otherwise finished
		if (file.getDownloadState() == 1) {
			vh.tvDetail.setText("正在下载");
		} else if (file.getDownloadState() == 2) {
			vh.tvDetail.setText("已暂停");
		} else if (file.getDownloadState() == 0) {
			vh.tvDetail.setText("等待下载");
		} else if (file.getDownloadState() == 4) {
			vh.tvDetail.setText("下载失败");
		} else if (file.getDownloadState() == 5) {
			vh.tvDetail.setText("正在准备");
		} else {
			vh.tvDetail.setText("下载完成");
		}
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ModelDownloadFile> getCheckedChapters() {
		return mCheckedChapters;
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_chapter_downloaded_editor;
	}

	/**
	 * Holds the title, status and checkbox views found in initViews.
	 */
	public class MyViewHolder extends ViewHolder{
		public TextView chapterName;
		public TextView tvDetail;
		public ImageView ivCheckBox;
	}
}
