/*
 * Binds ModelBook entries to rows of a recommended-book list showing cover, name, type, author,
 * plain brief and up to four tags. Every bind also records a display of that book with
 * RecommendDataManager when the channel set through setChannel maps to a recommend position.
 * Because this recording runs inside setValuesForViews, a row that is bound again, for example
 * after scrolling back, is recorded again.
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
 * 推荐书籍列表 Adapter
 *
 */
public class AdapterBookListRecommend extends AdapterBaseList<ModelBook> {

    /**
     * Set by the caller. It is passed to RecommendDataManager.getRecommendPos on each bind to
     * decide whether displays are recorded and under which position.
     */
    private ModelRecommendChannel channel;

    public AdapterBookListRecommend(List<ModelBook> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_online_book_list_recommend;
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.ivFBBookCover = (ImageView) convertView.findViewById(R.id.ivFBBookCover);
        h.tvFBBookName = (TextView) convertView.findViewById(R.id.tvFBBookName);
        h.tvFBType = (TextView) convertView.findViewById(R.id.tvFBType);

        h.tvFBAuthor = (TextView) convertView.findViewById(R.id.tvFBAuthor);
        h.tvFBTags = (TextView) convertView.findViewById(R.id.tvFBTags);
        h.tvFBBrief = (TextView) convertView.findViewById(R.id.tvFBBrief);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        final ModelBook book = mItems.get(position);

        String title = book.getBookName();
        String author = book.getAuthor();

        h.tvFBBookName.setText(Html.fromHtml(title));
        h.tvFBAuthor.setText(Html.fromHtml(author + " 著"));

        String bookBrief = book.getAllInfo();
        if (bookBrief == null)
            bookBrief = "";
        bookBrief = bookBrief.replace("\n", ",");
        bookBrief = bookBrief.replace("　", "");

        h.tvFBBrief.setText(bookBrief);
        h.tvFBType.setText(book.getTypeName());

        String tags = "";

        // Uses the same tag rule as the main list: comma-split, blanks skipped, at most four,
        // bracketed and joined by a full-width space.
        if (book.getTags() != null) {
            String[] tags_origin = book.getTags().split(",");
            int tagsCnt = 0;
            for (String tag : tags_origin) {
                if (tagsCnt >= 4) {
                    break;
                }
                if (tag.trim().length() != 0) {
                    if (tags.length() > 0) {
                        tags += "　";
                    }
                    tags += "[" + tag + "]";
                    tagsCnt++;
                }
            }
        }
        // The brief's line limit trades off against the tag line so the row height stays the same.
        if (tags.length() > 0) {
            h.tvFBTags.setText(tags);
            h.tvFBTags.setVisibility(View.VISIBLE);
            h.tvFBBrief.setMaxLines(2);
        } else {
            h.tvFBTags.setVisibility(View.GONE);
            h.tvFBBrief.setMaxLines(3);
        }

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), h.ivFBBookCover);

        // 频道有推荐位时, 记录展示
        String rcPos = RecommendDataManager.getRecommendPos(channel);
        // A null position means the channel has none, and nothing is recorded for this row.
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
     * Cached views for one row, filled in initViews.
     */
    class MyViewHolder extends ViewHolder {
        ImageView ivFBBookCover;
        TextView tvFBBookName;
        TextView tvFBType;

        TextView tvFBAuthor;
        TextView tvFBTags;
        TextView tvFBBrief;
    }
}
