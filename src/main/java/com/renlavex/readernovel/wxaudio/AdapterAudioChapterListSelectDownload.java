/*
 * Binds chapters into rows for choosing which chapters to download (ActivityChapterSelectDownload).
 * It reuses the chapter-list row layout and fills the title, update time and price; the icon on
 * the left is a checkbox, ticked for the chapters in getSelectedChapters (the selection that the
 * screen changes and then redraws), and a chapter DownloadManager already has shows
 * "已下载"/"下载中" in place of the checkbox. setBook names the book the chapters belong to.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.download.DownloadManager;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterAudioChapterListSelectDownload extends AdapterBaseList<ModelAudioChapter>{

	private ModelAudioBook mBook;
	/** The selection, kept as a set: a chapter that is in it already is not added again. */
	private List<ModelAudioChapter> selectedChapters = new ArrayList<ModelAudioChapter>() {
		@Override
		public boolean add(ModelAudioChapter chapter) {
			return !contains(chapter) && super.add(chapter);
		}
	};

	public AdapterAudioChapterListSelectDownload(List<ModelAudioChapter> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}
	
	class MyViewHolder extends ViewHolder{
    	TextView tvTitle;
    	TextView tvTime;
    	TextView tvPrice;
    	TextView tvDownloadState;
    	
    	ImageView ivIcon;
    }

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTime = (TextView)view.findViewById(R.id.tvTime);
		holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.tvPrice = (TextView)view.findViewById(R.id.tvPrice);
		holder.ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
		holder.tvDownloadState = (TextView)view.findViewById(R.id.tvDownloadState);
		holder.ivIcon.setImageResource(R.drawable.wx_checkbox_selector);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelAudioChapter chapter = mItems.get(position);
		holder.tvTitle.setText(chapter.getTitle());
		// Unlike the main chapter list, the time uses the single-argument formatter and is
		// prefixed with "更新: ".
		holder.tvTime.setText("更新: "+MethodsUtil.formatTimeToString(chapter.getCreateTime()));
		
		// Any positive price is shown in coins with no bought marker, even when the chapter has an
		// audio URL; a price of 0 or below clears the label.
		if(chapter.getPrice()>0){
			holder.tvPrice.setText(chapter.getPrice()+"阅币");
		}else{
			holder.tvPrice.setText("");
		}

		// Chapters already in the download list cannot be selected, so they show their state
		// instead of the checkbox.
		if(DownloadManager.getInstance().isExist(chapter)){
			holder.ivIcon.setVisibility(View.INVISIBLE);
			holder.tvDownloadState.setVisibility(View.VISIBLE);
			holder.tvDownloadState.setText(DownloadManager.getInstance().isDownloadOver(mBook.getId(), chapter) ? "已下载" : "下载中");
		}else{
			holder.tvDownloadState.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivIcon.setSelected(selectedChapters.contains(chapter));
		}
	}

	/** The live selection; the screen adds, removes and clears chapters here. */
	public List<ModelAudioChapter> getSelectedChapters() {
		return selectedChapters;
	}

	public void setBook(ModelAudioBook book) {
		mBook = book;
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_chapter_list;
	}
}
