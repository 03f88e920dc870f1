/*
 * Binds ModelBook entries to the smallest recommended-book row, showing only cover, name and type.
 * Unlike the other recommend adapters, it records no display data.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * 推荐书籍列表 AdapterBookListRecommend2
 *
 */
public class AdapterBookListRecommend2 extends AdapterBaseList<ModelBook> {

    public AdapterBookListRecommend2(List<ModelBook> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        // This layout must contain ivFBBookCover, tvFBBookName and tvFBType, which initViews looks
        // up by id.
        return R.layout.wx_item_online_book_list_recommend_2;
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.ivFBBookCover = (ImageView) convertView.findViewById(R.id.ivFBBookCover);
        h.tvFBBookName = (TextView) convertView.findViewById(R.id.tvFBBookName);
        h.tvFBType = (TextView) convertView.findViewById(R.id.tvFBType);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        final ModelBook book = mItems.get(position);

        String title = book.getBookName();
        String author = book.getAuthor();

        // The name goes through fromHtml, so markup in it is rendered rather than shown literally.
        h.tvFBBookName.setText(Html.fromHtml(title));
        h.tvFBType.setText(book.getTypeName());

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), h.ivFBBookCover);
    }

    /**
     * Cached views for one row.
     */
    class MyViewHolder extends ViewHolder {
        ImageView ivFBBookCover;
        TextView tvFBBookName;
        TextView tvFBType;
    }
}
