/*
 * Binds chapters into rows for choosing which chapters to download. It reuses the chapter-list row
 * layout but fills only the title, update time and price, with no play, download or purchase
 * state.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterAudioChapterListSelectDownload extends AdapterBaseList<ModelAudioChapter>{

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
    	
    	ImageView ivIcon;
    }

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTime = (TextView)view.findViewById(R.id.tvTime);
		holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.tvPrice = (TextView)view.findViewById(R.id.tvPrice);
		holder.ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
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
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_chapter_list;
	}
}
