/*
 * Rows of the past featured books list (往期精品, ActivityPmdList): the banner image, sized 1:3
 * to the row width as on the store's banner, with the book's name and author below it.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterPmdList extends AdapterBaseList<ModelPaoMaDeng> {

    /**
     * Image height: the screen width less the row's 10dp side margins, times 24/72.
     */
    private int imageHeight;

    public AdapterPmdList(List<ModelPaoMaDeng> items, Context context) {
        super(items, context);
        int width = MethodsUtil.getScreenWidth() - (int) (20 * MethodsUtil.getScreenDensity());
        imageHeight = width * 24 / 72;
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_pmd_list;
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
        h.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
        h.ivImage.getLayoutParams().height = imageHeight;
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        ModelPaoMaDeng pmd = mItems.get(position);
        ModelBook book = pmd.getBook();
        h.tvTitle.setText(book.getBookName());
        h.tvAuthor.setText(book.getAuthor() + " 著");
        MethodsUtil.setImageViewImage(pmd.getImageUrl(), h.ivImage, imageHeight);
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvAuthor;
    }
}
