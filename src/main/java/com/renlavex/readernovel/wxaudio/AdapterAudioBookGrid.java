/*
 * Binds audio books into grid cells sized so that three fit across the screen. The cell width is
 * computed once, when the class loads, and applied to the title, type and cover views as each
 * cell's views are looked up. setValuesForViews then fills in the name, type and cover image and
 * always hides the VIP flag.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * 有声book以网格形式显示
 */
public class AdapterAudioBookGrid extends AdapterBaseList<ModelAudioBook> {

    /**
     * Static and computed when the class loads, so it stays fixed for the life of the process and
     * is shared by all instances.
     */
    private static int width;
    static{
        width=MethodsUtil.getScreenWidth();
        // Subtracts 90 density units converted to pixels, then divides by 3. For example, a
        // 1080-pixel screen at density 3 gives (1080 - 270) / 3 = 270 pixels per cell.
        width=width-(int)(90*MethodsUtil.getScreenDensity());
        width=width/3;
    }

    public AdapterAudioBookGrid(List<ModelAudioBook> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder=(MyViewHolder) this.holder;
        holder.tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        holder.tvType=(TextView)view.findViewById(R.id.tvType);
        holder.tvTitle.getLayoutParams().width=width;
        holder.tvType.getLayoutParams().width=width;

        holder.ivImage=(ImageView)view.findViewById(R.id.ivImage);
        holder.ivVipNovelFlag=(ImageView)view.findViewById(R.id.ivVipNovelFlag);

        holder.flCover=(FrameLayout) view.findViewById(R.id.flCover);
        holder.flCover.getLayoutParams().width=width;
        // The cover height is four thirds of the width in integer arithmetic, so a width of 270
        // gives 360.
        holder.flCover.getLayoutParams().height=width*4/3;
        holder.ivImage.getLayoutParams().width=width;
        holder.ivImage.getLayoutParams().height=width*4/3;
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder=(MyViewHolder) this.holder;
        ModelAudioBook book=mItems.get(position);

        holder.tvTitle.setText(book.getName());
        holder.tvType.setText(book.getTypeName());
        MethodsUtil.setBookCoverImage(book.getName(), book.getCoverImage(), holder.ivImage);
        // The VIP flag is hidden for every book, whatever its data.
        holder.ivVipNovelFlag.setVisibility(View.GONE);
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_book_grid;
    }

    class MyViewHolder extends ViewHolder{
        TextView tvTitle;
        TextView tvType;

        FrameLayout flCover;
        ImageView ivImage;
        ImageView ivVipNovelFlag;
    }
}
