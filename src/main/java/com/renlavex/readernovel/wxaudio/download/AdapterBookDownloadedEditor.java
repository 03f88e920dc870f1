/*
 * Shows downloaded books in an editable list, each row with a checkbox, cover, name and a
 * "downloaded N of M chapters" line. The ticked books live in checkedBooks. getCheckedBooks hands
 * out that live set, so a caller changes the selection there and then calls notifyDataSetChanged;
 * the next bind reads the set to draw each checkbox. As in the other adapters, the holder is cast
 * to MyViewHolder, so getViewHolder must return that type.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterBookDownloadedEditor extends AdapterBaseList<ModelAudioBook>{

	/**
	 * Because this is a HashSet, ticking the same book twice keeps one entry, and membership
	 * depends on ModelAudioBook's equals and hashCode.
	 */
	private Set<ModelAudioBook> checkedBooks=new HashSet<>();
	
	public AdapterBookDownloadedEditor(List<ModelAudioBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder vh=(MyViewHolder) holder;
		vh.ivCheckBox=(ImageView) convertView.findViewById(R.id.ivCheckBox);
		// The selector drawable is set once per row view. After that the tick is shown only
		// through setSelected.
		vh.ivCheckBox.setImageResource(R.drawable.wx_checkbox_selector);
		vh.bookCover=(ImageView) convertView.findViewById(R.id.ivBookCover);
		vh.tvName=(TextView) convertView.findViewById(R.id.tvName);
		vh.tvDetail=(TextView) convertView.findViewById(R.id.tvDetail);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder vh=(MyViewHolder) holder;
		ModelAudioBook book=mItems.get(position);
		vh.tvName.setText(book.getName());
		int downloadedChapterCount=DownloadManager.getInstance().getBookFinishFileCount(book.getId());
		vh.tvDetail.setText("已下载"+downloadedChapterCount+"章，共"+book.getChapterCount()+"章");
		// Both branches set the state, so a row never carries a tick left over from an earlier
		// bind.
		if(checkedBooks.contains(book))
			vh.ivCheckBox.setSelected(true);
		else
			vh.ivCheckBox.setSelected(false);
		MethodsUtil.setBookCoverImage(book.getName(), book.getCoverImage(), vh.bookCover);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_book_downloaded_editor;
	}

	/**
	 * Returns the live set, not a copy; changes made by the caller show up at the next redraw.
	 */
	public Set<ModelAudioBook> getCheckedBooks() {
		return checkedBooks;
	}

	public class MyViewHolder extends ViewHolder{
		public ImageView ivCheckBox;
		public ImageView bookCover;
		public TextView tvName;
		public TextView tvDetail;
	}
}
