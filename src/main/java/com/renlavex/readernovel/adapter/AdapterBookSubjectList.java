/*
 * Rows of the featured subjects (专题) list: the subject's banner image, sized 1:3 to the row
 * width like the subject detail header, its title and its description.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBookSubject;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterBookSubjectList extends AdapterBaseList<ModelBookSubject> {

	/**
	 * Image height: the screen width less the row's 10dp side margins, times 24/72.
	 */
	private int imageHeight;

	public AdapterBookSubjectList(List<ModelBookSubject> items, Context context) {
		super(items, context);
		int width = MethodsUtil.getScreenWidth() - (int) (20 * MethodsUtil.getScreenDensity());
		imageHeight = width * 24 / 72;
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_book_subject_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder h = (MyViewHolder) holder;
		h.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		h.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
		h.ivImage.getLayoutParams().height = imageHeight;
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		ModelBookSubject subject = mItems.get(position);
		h.tvTitle.setText(subject.getTitle());
		h.tvDetail.setText(subject.getDescription());
		MethodsUtil.setImageViewImage(subject.getImageUrl(), h.ivImage, imageHeight);
	}

	class MyViewHolder extends ViewHolder {
		ImageView ivImage;
		TextView tvTitle;
		TextView tvDetail;
	}
}
