/*
 * Binds each ModelBook in the online book list to a row. initViews caches the row's views in a
 * MyViewHolder. setValuesForViews fills them for one position: highlighted title and author, a
 * cleaned brief, score and type, up to four tags, serial state, cover, an optional
 * channel-dependent extra line, and an ad at fixed positions. searchKeyword, newBooks and the six
 * ad views are set by callers and read on every bind, so a change shows only on rows bound after
 * it. Both row methods cast the base class's holder to MyViewHolder, so getViewHolder must keep
 * returning that type.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.renlavex.readernovel.activity.ActivityRecommendNovelList;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * 网络小说阅读列表adapter
 *
 */
public class AdapterBookList extends AdapterBaseList<ModelBook> {

    /**
     * When non-null, every exact occurrence in title and author is wrapped in red font markup;
     * null turns highlighting off.
     */
    private String searchKeyword; //搜索关键字
    /**
     * When true, the channel-dependent extra line is never written.
     */
    private boolean newBooks; //新书

    /**
     * Shown at positions 5 and 65. It takes priority over ttAdView at those rows.
     */
    private NativeExpressADView nativeExpressADView;    //信息流广告
    /**
     * Shown at positions 25 and 85, ahead of ttAdView1.
     */
    private NativeExpressADView nativeExpressADView1;   //信息流广告
    /**
     * Shown at positions 45 and 105, ahead of ttAdView2.
     */
    private NativeExpressADView nativeExpressADView2;   //信息流广告

    /**
     * Used at positions 5 and 65 only while nativeExpressADView is null; the same holds for
     * ttAdView1 and ttAdView2 with their slots.
     */
    private View ttAdView;  //穿山甲
    private View ttAdView1; //穿山甲
    private View ttAdView2; //穿山甲

    public AdapterBookList(List<ModelBook> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_online_book_list;
    }

    @Override
    protected void initViews(View convertView) {
        // Reads the views looked up once per row layout so that binding does not search the view
        // tree again.
        MyViewHolder h = (MyViewHolder) holder;
        h.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
        h.tvTags = (TextView) convertView.findViewById(R.id.tvTags);
        h.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
        h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        h.tvExt = (TextView) convertView.findViewById(R.id.tvExt);
        h.tvBrief = (TextView) convertView.findViewById(R.id.tvBrief);
        h.tvState = (TextView) convertView.findViewById(R.id.tvState);
        h.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);

        h.llAd = (LinearLayout) convertView.findViewById(R.id.llAd);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        final ModelBook book = mItems.get(position);

        String title = book.getBookName();
        String author = book.getAuthor();

        // For example, with keyword "苍穹", the title "斗破苍穹" becomes "斗破<font
        // color="#ff0000">苍穹</font>", which fromHtml below renders in red.
        if(searchKeyword!=null){
            title = title.replace(searchKeyword,"<font color=\"#ff0000\">"+searchKeyword+"</font>");
            author = author.replace(searchKeyword,"<font color=\"#ff0000\">"+searchKeyword+"</font>");
        }

        h.tvTitle.setText(Html.fromHtml(title));
        h.tvAuthor.setText(Html.fromHtml(author + " 著"));

        // Order matters: "amp;" goes first so doubly encoded markup collapses. For example,
        // "&amp;lt;p&amp;gt;简介" becomes "&lt;p&gt;简介", then "<p>简介", then " 简介", and finally "简介"
        // after trim.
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
        // The average score is doubled and printed to one decimal, so 4.3 shows as "8.6分" followed
        // by the type name.
        String detail = String.format("%.1f分　%s",
                book.getAverageScore() * 2, typeName);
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
        // With a tag line visible the brief gets one line fewer, which keeps the row's text to the
        // same total height.
        if (tags.length() > 0) {
            h.tvTags.setText(tags);
            h.tvTags.setVisibility(View.VISIBLE);
            h.tvBrief.setMaxLines(2);
        } else {
            h.tvTags.setVisibility(View.GONE);
            h.tvBrief.setMaxLines(3);
        }

        String stateName;
        // Only the value 1 counts as finished; any other value is shown as serialising.
        if (book.getEnd() == 1) {
            stateName = "完本";
        } else {
            stateName = "连载";
        }
        h.tvState.setText(stateName + "　" + book.getChapterCount() + "章");

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), h.ivBookCover);

        // The extra line is written only inside ActivityRecommendNovelList and only for its listed
        // channel ids; elsewhere tvExt keeps whatever the layout or a previous bind left.
        if(mContext instanceof ActivityRecommendNovelList) {
            if (!newBooks) {
                ActivityRecommendNovelList activityRecommendNovelList = (ActivityRecommendNovelList)mContext;
                String channelId = activityRecommendNovelList.getChannelId();
                if (channelId.equals("10") || channelId.equals("14")) {
                    // 连更 cuDay 天
                    h.tvExt.setVisibility(View.VISIBLE);
                    h.tvExt.setText("连更 " + book.getCuDay() + " 天");
                } else if (channelId.equals("11") || channelId.equals("15")) {
                    h.tvExt.setVisibility(View.VISIBLE);
                    int nWord = book.getMuWord();
                    String strWord = "" + nWord;
                    // Strictly above 10000, the count is shown in units of 万, so 123456 gives
                    // "12.3万" while 10000 stays "10000".
                    if (nWord > 10000) {
                        strWord = String.format("%.1f万", nWord / 10000.0);
                    }
                    h.tvExt.setText("更新 " + strWord + " 字");
                }
            }
        }

        // 在固定位置插入广告, 其余位置隐藏广告容器
        h.llAd.removeAllViews();
        // One ad view object serves two positions. When row 65 binds, the view is still attached
        // to row 5's container and must first be detached, because Android refuses to add a view
        // that already has a parent.
        if (nativeExpressADView != null && (position == 5 || position == 65)) {
            // The cast assumes the previous parent is another row's llAd.
            if (nativeExpressADView.getParent() != null) {
                ((LinearLayout) nativeExpressADView.getParent()).removeAllViews();
            }
            h.llAd.setVisibility(View.VISIBLE);
            h.llAd.addView(nativeExpressADView);
        } else if (nativeExpressADView1 != null && (position == 25 || position == 85)) {
            if (nativeExpressADView1.getParent() != null) {
                ((LinearLayout) nativeExpressADView1.getParent()).removeAllViews();
            }
            h.llAd.setVisibility(View.VISIBLE);
            h.llAd.addView(nativeExpressADView1);
        } else if (nativeExpressADView2 != null && (position == 45 || position == 105)) {
            if (nativeExpressADView2.getParent() != null) {
                ((LinearLayout) nativeExpressADView2.getParent()).removeAllViews();
            }
            h.llAd.setVisibility(View.VISIBLE);
            h.llAd.addView(nativeExpressADView2);
        } else if (ttAdView != null && (position == 5 || position == 65)) {
            if (ttAdView.getParent() != null) {
                ((LinearLayout) ttAdView.getParent()).removeAllViews();
            }
            h.llAd.setVisibility(View.VISIBLE);
            h.llAd.addView(ttAdView);
        } else if (ttAdView1 != null && (position == 25 || position == 85)) {
            if (ttAdView1.getParent() != null) {
                ((LinearLayout) ttAdView1.getParent()).removeAllViews();
            }
            h.llAd.setVisibility(View.VISIBLE);
            h.llAd.addView(ttAdView1);
        } else if (ttAdView2 != null && (position == 45 || position == 105)) {
            if (ttAdView2.getParent() != null) {
                ((LinearLayout) ttAdView2.getParent()).removeAllViews();
            }
            h.llAd.setVisibility(View.VISIBLE);
            h.llAd.addView(ttAdView2);
        } else {
            // Rows outside the ad positions, or whose slot has no view, hide the container, which
            // was emptied above.
            h.llAd.setVisibility(View.GONE);
        }
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        // Takes effect on rows bound afterwards; pass null to stop highlighting.
        this.searchKeyword = searchKeyword;
    }

    public boolean isNewBooks() {
        return newBooks;
    }

    public void setNewBooks(boolean newBooks) {
        this.newBooks = newBooks;
    }

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    public void setNativeExpressADView(NativeExpressADView nativeExpressADView) {
        // A null value lets ttAdView take positions 5 and 65.
        this.nativeExpressADView = nativeExpressADView;
    }

    public NativeExpressADView getNativeExpressADView1() {
        return nativeExpressADView1;
    }

    public void setNativeExpressADView1(NativeExpressADView nativeExpressADView1) {
        this.nativeExpressADView1 = nativeExpressADView1;
    }

    public NativeExpressADView getNativeExpressADView2() {
        return nativeExpressADView2;
    }

    public void setNativeExpressADView2(NativeExpressADView nativeExpressADView2) {
        this.nativeExpressADView2 = nativeExpressADView2;
    }

    public View getTtAdView() {
        return ttAdView;
    }

    public void setTtAdView(View ttAdView) {
        this.ttAdView = ttAdView;
    }

    public View getTtAdView1() {
        return ttAdView1;
    }

    public void setTtAdView1(View ttAdView1) {
        this.ttAdView1 = ttAdView1;
    }

    public View getTtAdView2() {
        return ttAdView2;
    }

    public void setTtAdView2(View ttAdView2) {
        this.ttAdView2 = ttAdView2;
    }

    /**
     * Holds the views of one row; initViews fills it and setValuesForViews reads it on every bind.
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

        LinearLayout llAd;
    }
}
