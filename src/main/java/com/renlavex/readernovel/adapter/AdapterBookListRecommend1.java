/*
 * Binds ModelBook entries to a compact recommended-book row with cover, name, type and author.
 * Like AdapterBookListRecommend, every bind records a display of the book under the channel's
 * recommend position whenever RecommendDataManager returns one for the channel from setChannel.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * 推荐书籍列表 AdapterBookListRecommend1
 *
 */
public class AdapterBookListRecommend1 extends AdapterBaseList<ModelBook> {

    /**
     * The channel from which the recommend position is derived on each bind. Set it before the
     * list binds rows, or those rows are checked against whatever value it holds at that time.
     */
    private ModelRecommendChannel channel;

    public AdapterBookListRecommend1(List<ModelBook> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_online_book_list_recommend_1;
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.ivFBBookCover = (ImageView) convertView.findViewById(R.id.ivFBBookCover);
        h.tvFBBookName = (TextView) convertView.findViewById(R.id.tvFBBookName);
        h.tvFBType = (TextView) convertView.findViewById(R.id.tvFBType);

        h.tvFBAuthor = (TextView) convertView.findViewById(R.id.tvFBAuthor);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        final ModelBook book = mItems.get(position);

        String title = book.getBookName();
        String author = book.getAuthor();

        // fromHtml interprets any markup in the name and author; there is no keyword highlighting
        // in this list.
        h.tvFBBookName.setText(Html.fromHtml(title));
        h.tvFBAuthor.setText(Html.fromHtml(author + " 著"));
        h.tvFBType.setText(book.getTypeName());

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), h.ivFBBookCover);

        // 频道有推荐位时, 记录展示
        String rcPos = RecommendDataManager.getRecommendPos(channel);
        // No position means no record, so channels without one bind rows with no side effects.
        if (rcPos != null) {
            RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), rcPos);
        }
    }

    public ModelRecommendChannel getChannel() {
        return channel;
    }

    public void setChannel(ModelRecommendChannel channel) {
        this.channel = channel;
    }

    /**
     * Only the four views this layout uses; initViews fills them.
     */
    class MyViewHolder extends ViewHolder {
        ImageView ivFBBookCover;
        TextView tvFBBookName;
        TextView tvFBType;

        TextView tvFBAuthor;
    }
}
