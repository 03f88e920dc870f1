/*
 * Rows of the chapter picker for downloads (ActivityChapterSelectDownload). The selection is the
 * list from getSelectedChapters, which the screen changes and then redraws. A row shows the
 * chapter title (with the now-playing icon when the player is on it), its price ("已购" once
 * bought), "已下载"/"下载中" for chapters DownloadManager already has (those have no checkbox)
 * and otherwise a checkbox ticked when the chapter is selected.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterChapterSelectDownload extends AdapterBaseList<ModelAudioChapter> {

	private ModelAudioBook mBook;
	private List<ModelAudioChapter> selectedChapters = new ArrayList<ModelAudioChapter>();

	public AdapterChapterSelectDownload(List<ModelAudioChapter> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_chapter_select_download;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder vh = (MyViewHolder) holder;
		vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		vh.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		vh.tvState = (TextView) convertView.findViewById(R.id.tvState);
		vh.ivCheckBox = (ImageView) convertView.findViewById(R.id.ivCheckBox);
		vh.ivCheckBox.setImageResource(R.drawable.wx_checkbox_selector);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder vh = (MyViewHolder) holder;
		ModelAudioChapter chapter = mItems.get(position);
		vh.tvTitle.setText(chapter.getTitle());

		AudioPlayerManager player = AudioPlayerManager.getInstance();
		if (mBook != null && player.getState() != AudioPlayerManager.PlayState.IDLE && player.getBook() != null
				&& player.getBook().getId() == mBook.getId() && player.getChapter() != null
				&& player.getChapter().getId() == chapter.getId()) {
			vh.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wx_section_icon_now, 0);
		} else {
			vh.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// A paid chapter with an audio URL has been bought.
		if (chapter.getPrice() > 0) {
			if (chapter.getAudioUrl() != null && chapter.getAudioUrl().length() > 0) {
				vh.tvPrice.setText(chapter.getPrice() + "阅币(已购)");
			} else {
				vh.tvPrice.setText(chapter.getPrice() + "阅币");
			}
		} else {
			vh.tvPrice.setText("免费");
		}

		if (DownloadManager.getInstance().isExist(chapter)) {
			vh.ivCheckBox.setVisibility(View.GONE);
			vh.tvState.setVisibility(View.VISIBLE);
			if (mBook != null && DownloadManager.getInstance().isDownloadOver(mBook.getId(), chapter)) {
				vh.tvState.setText("已下载");
			} else {
				vh.tvState.setText("下载中");
			}
		} else {
			vh.tvState.setVisibility(View.GONE);
			vh.ivCheckBox.setVisibility(View.VISIBLE);
			vh.ivCheckBox.setSelected(selectedChapters.contains(chapter));
		}
	}

	/**
	 * The live selection; the screen adds, removes and clears chapters here.
	 */
	public List<ModelAudioChapter> getSelectedChapters() {
		return selectedChapters;
	}

	public void setBook(ModelAudioBook book) {
		this.mBook = book;
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvPrice;
		TextView tvState;
		ImageView ivCheckBox;
	}
}
