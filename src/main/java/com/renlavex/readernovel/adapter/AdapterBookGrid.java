/*
 * Grid adapter for book covers with a title and one subtitle line. Cell size is computed once from
 * the screen width. The subtitle is chosen by book type and the displayAuthor flag. Each bind
 * reports an exposure for the current recommend channel to RecommendDataManager.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterBookGrid extends AdapterBaseList<ModelBook> {

	private boolean hideType;
	private boolean displayAuthor;
	/**
	 * Static, so it is computed once per process when the class loads and does not change if the
	 * screen width changes later.
	 */
	private static int width ;

	static{
		width = MethodsUtil.getScreenWidth();
		// Takes 31 density-scaled pixels off the screen width and splits the rest into four
		// columns. For example, a width of 1080 at density 3 gives (1080 - 93) / 4 = 246.
		width = width-(int)(MethodsUtil.getScreenDensity()*31);
		width = width/4;
	}

	private ModelRecommendChannel channel;

	public AdapterBookGrid(List<ModelBook> items, Context context) {
		super(items, context);

	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_book_grid;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder hh = (MyViewHolder) holder;
		hh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		hh.tvType = (TextView) v.findViewById(R.id.tvType);
		hh.ivImage = (ImageView) v.findViewById(R.id.ivImage);
		hh.flCover = (FrameLayout)v.findViewById(R.id.flCover);

		hh.tvTitle.getLayoutParams().width = width;
		hh.tvType.getLayoutParams().width = width;
		hh.flCover.getLayoutParams().width = width;
		// Covers get a 3:4 width-to-height ratio, so a width of 246 gives a height of 328 with
		// integer division.
		hh.flCover.getLayoutParams().height = width*4/3;
		hh.ivImage.getLayoutParams().width = width;
		hh.ivImage.getLayoutParams().height = width*4/3;
	}

	@Override
	protected void setValuesForViews(View v, int position) {
		MyViewHolder hh = (MyViewHolder) holder;
		ModelBook book = mItems.get(position);
		hh.tvTitle.setText(book.getBookName());
		// Audio books (getIsAudioBook() == 1) always show getExt. Other books show the author when
		// displayAuthor is set, otherwise the type name.
		if(book.getIsAudioBook()==1){
			hh.tvType.setText(book.getExt());
		}else if(displayAuthor){
			hh.tvType.setText(book.getAuthor());
		}else{
			hh.tvType.setText(book.getTypeName());
		}
		// Nothing here sets the subtitle visible again. This is consistent only because hideType
		// applies to every row of the adapter.
		if (hideType) {
			hh.tvType.setVisibility(View.GONE);
		}
		MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), hh.ivImage);
		//增加曝光数
		String pos = RecommendDataManager.getRecommendPos(channel);
		if(pos!=null)RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), pos);
	}

	public boolean isHideType() {
		return hideType;
	}

	public void setHideType(boolean hideType) {
		this.hideType = hideType;
	}

	public boolean isDisplayAuthor() {
		return displayAuthor;
	}

	public void setDisplayAuthor(boolean displayAuthor) {
		this.displayAuthor = displayAuthor;
	}

	public ModelRecommendChannel getChannel() {
		return channel;
	}

	public void setChannel(ModelRecommendChannel channel) {
		this.channel = channel;
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvType;
		FrameLayout flCover;
		ImageView ivImage;
	}

}
