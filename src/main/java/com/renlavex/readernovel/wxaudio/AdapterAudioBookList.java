/*
 * Binds audio-book models into list rows for the shared list adapter base. The holder from
 * getViewHolder is filled with views once by initViews, and setValuesForViews writes each book
 * into those views. Both methods cast this.holder back to MyViewHolder, so they rely on it being
 * the instance getViewHolder made.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterAudioBookList extends AdapterBaseList<ModelAudioBook>{

	public AdapterAudioBookList(List<ModelAudioBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}
	
	class MyViewHolder extends ViewHolder{
    	TextView tvAuthor;
    	TextView tvAnchor;
    	TextView tvTitle;
    	TextView tvBrief;
    	TextView tvState;
    	ImageView ivBookCover;
    }

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvAuthor = (TextView)view.findViewById(R.id.tvAuthor);
		holder.tvAnchor = (TextView)view.findViewById(R.id.tvAnchor);
		holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.tvBrief = (TextView)view.findViewById(R.id.tvBrief);
		holder.tvState = (TextView)view.findViewById(R.id.tvState);
		holder.ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelAudioBook book = mItems.get(position);
		String name = book.getName();
		String author = book.getAuthor();
		holder.tvTitle.setText(name);
		// The author, anchor and status texts are built here by joining fixed Chinese labels with
		// model values; the title and brief are shown unchanged.
		holder.tvAuthor.setText("作者："+author);
		holder.tvAnchor.setText("主播："+book.getAnchor());
		holder.tvBrief.setText(book.getOverView());
		// Only an end flag of exactly 1 counts as finished ("完本"); any other value shows as
		// serialized ("连载").
		String end = book.getEnd()==1? "完本":"连载";
		holder.tvState.setText(end+"　"+book.getChapterCount()+"章");
		// The book name is passed along with the cover value so MethodsUtil can fill the cover
		// view.
		MethodsUtil.setBookCoverImage(book.getName(), book.getCoverImage(), holder.ivBookCover);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_book_list;
	}
}
