/*
 * Draws the rows of ActivityDownloadingChapterEditor's bulk-delete list, each with a checkbox and
 * a "book-chapter" label. The activity changes checkedFiles directly for tap, select-all and
 * delete, and then calls notifyDataSetChanged. Each bind marks a row ticked exactly when its file
 * is in that set.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.wxreader.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterChapterDownloadingEditor extends AdapterBaseList<ModelDownloadFile> {
	
	/**
	 * The select-all handler adds every file with addAll. Because this is a HashSet, repeating
	 * that leaves no duplicates.
	 */
	private Set<ModelDownloadFile> checkedFiles=new HashSet<>();
	public AdapterChapterDownloadingEditor(List<ModelDownloadFile> items, Context context) {
		super(items, context);
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder vh=(MyViewHolder) holder;
		vh.fileName=(TextView) convertView.findViewById(R.id.tvDownloadingFileName);
		vh.ivCheckBox=(ImageView) convertView.findViewById(R.id.ivCheckBox);
		vh.ivCheckBox.setImageResource(R.drawable.wx_checkbox_selector);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder vh=(MyViewHolder) holder;
		ModelDownloadFile file=mItems.get(position);
		// Both branches set the state, so a reused row never keeps a stale tick.
		if(checkedFiles.contains(file))
			vh.ivCheckBox.setSelected(true);
		else
			vh.ivCheckBox.setSelected(false);
		// The title is read through getChapter(), so binding throws if a file has no chapter
		// object.
		vh.fileName.setText(file.getBookName()+"-"+file.getChapter().getTitle());
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	/**
	 * Returns the live set, which the activity both changes and copies from.
	 */
	public Set<ModelDownloadFile> getCheckedFiles() {
		return checkedFiles;
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_chapter_downloading_editor;
	}

	public class MyViewHolder extends ViewHolder{
		public TextView fileName;
		public ImageView ivCheckBox;
	}
}
