/*
 * List adapter for a book's chapters in the player. It shows each chapter name and puts an icon on
 * the row at curChapterIndex, which marks the current chapter.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterBookChapterForPlayerList extends AdapterBaseList<ModelChapter>{

	/**
	 * The default of -1 matches no position, so no row shows the icon.
	 */
	private int curChapterIndex = -1;
	public AdapterBookChapterForPlayerList(List<ModelChapter> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_book_chapter_for_player_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		holder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
	}

	@Override
	protected void setValuesForViews(View v,int position) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		String s = mItems.get(position).getChapterName();
		if(s!=null){
			// Turns full-width spaces into ordinary ones before trimming, so padding made of
			// either kind is removed. A null name shows as empty text.
			s = s.replace("　", " ").trim();
			holder.tvTitle.setText(s);
		}else{
			holder.tvTitle.setText("");
		}
		if(curChapterIndex==position){
			holder.ivIcon.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so titles line up on every row.
			holder.ivIcon.setVisibility(View.INVISIBLE);
		}
	}



	public int getCurChapterIndex() {
		return curChapterIndex;
	}

	/**
	 * This only stores the index. The caller must call notifyDataSetChanged to move the icon.
	 */
	public void setCurChapterIndex(int curChapterIndex) {
		this.curChapterIndex = curChapterIndex;
	}



	public class MyViewHolder extends ViewHolder{
		TextView tvTitle ;
		ImageView ivIcon;
	}

}
