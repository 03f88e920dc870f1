/*
 * Binds ModelTimeFreeNovel entries to rows of the limited-time-free list. Each entry wraps a
 * ModelBook, read through getNovel, which is rendered like the main online list: title, author,
 * cleaned brief, score and type, tags, state and cover. A final line shows the entry's
 * free-reading start and end dates. There is no keyword highlighting, ad slot or channel-dependent
 * line here.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelTimeFreeNovel;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * 限时免费 小说阅读列表adapter
 *
 */
public class AdapterBookListTimeFree extends AdapterBaseList<ModelTimeFreeNovel> {

    public AdapterBookListTimeFree(List<ModelTimeFreeNovel> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_online_book_list_time_free;
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
        h.tvTags = (TextView) convertView.findViewById(R.id.tvTags);
        h.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
        h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        h.tvExt = (TextView) convertView.findViewById(R.id.tvExt);
        h.tvBrief = (TextView) convertView.findViewById(R.id.tvBrief);
        h.tvState = (TextView) convertView.findViewById(R.id.tvState);
        h.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);

        h.tvTimeFree = (TextView) convertView.findViewById(R.id.tvTimeFree);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        // The book data sits inside the wrapper, while the free period is read from the wrapper
        // itself at the end of this method.
        final ModelBook book = mItems.get(position).getNovel();

        String title = book.getBookName();
        String author = book.getAuthor();

        h.tvTitle.setText(Html.fromHtml(title));
        h.tvAuthor.setText(Html.fromHtml(author + " 著"));

        // This is the same cleanup as the main list. "amp;" is stripped first so "&amp;lt;"
        // becomes "&lt;" and then "<", before block tags turn into spaces.
        String brief = (book.getAllInfo() == null ? "" : book.getAllInfo()).replace("amp;", "");
        brief = brief.replace("&lt;", "<").replace("&gt;", ">");
        brief = brief.replace("<div>", " ").replace("</div>", " ");
        brief = brief.replace("<p>", " ").replace("</p>", " ");
        brief = brief.replace("<br>", " ").replace("</br>", " ").replace("<br/>", " ");
        brief = brief.replace("　", " ");
        brief = brief.trim();
        h.tvBrief.setText(Html.fromHtml(brief));

        String typeName = book.getTypeName();
        if (typeName == null)
            typeName = "";
        // The score is doubled to one decimal, so 3.75 prints as "7.5分".
        String detail = String.format("%.1f分　%s",book.getAverageScore() * 2, typeName);
        h.tvDetail.setText(detail);

        String tags = "";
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
        // Without tags the brief may use three lines instead of two.
        if (tags.length() > 0) {
            h.tvTags.setText(tags);
            h.tvTags.setVisibility(View.VISIBLE);
            h.tvBrief.setMaxLines(2);
        } else {
            h.tvTags.setVisibility(View.GONE);
            h.tvBrief.setMaxLines(3);
        }

        String stateName;
        // Only the value 1 counts as finished.
        if (book.getEnd() == 1) {
            stateName = "完本";
        } else {
            stateName = "连载";
        }
        h.tvState.setText(stateName + "　" + book.getChapterCount() + "章");

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), h.ivBookCover);

        // Dates are shown exactly as the wrapper's getters return them, with no formatting.
        h.tvTimeFree.setText("免费阅读时间: " + mItems.get(position).getStartDate()
                + " 到 " + mItems.get(position).getEndDate());
    }

    /**
     * Same views as the main list plus tvTimeFree for the free period.
     */
    class MyViewHolder extends ViewHolder {
        TextView tvDetail;
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvBrief;
        TextView tvTags;
        TextView tvExt;
        TextView tvState;

        ImageView ivBookCover;

        TextView tvTimeFree;
    }
}
