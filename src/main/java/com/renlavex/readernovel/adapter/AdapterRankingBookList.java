/*
 * Binds ranked ModelBook entries to ranking-list rows and places up to three native express ad
 * views into fixed rows. setValuesForViews numbers each title by its position, cleans the brief
 * the same way as the purchase list, caps tags at three, and picks the secondary line from the
 * book's ranking extra text or, failing that, from rankingType. rankingType and the three ad views
 * are set from outside; rankingType must be set before any row with empty ranking extra text is
 * bound, because that branch calls equals on it.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterRankingBookList extends AdapterBaseList<ModelBook> {
    /**
     * 广点通推荐位广告
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * Second and third ad views, each shown at its own pair of positions in setValuesForViews.
     */
    private NativeExpressADView nativeExpressADView1;
    private NativeExpressADView nativeExpressADView2;

	/**
	 * 排行榜类型，如 rankingContinue、rankingWord
	 */
	private String rankingType;

	public AdapterRankingBookList(List<ModelBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_ranking_book_list;
	}

	@Override
	protected void initViews(View contentView) {
		MyViewHolder myHolder = (MyViewHolder) holder;
		myHolder.tvDetail = (TextView) contentView.findViewById(R.id.tvDetail);
		myHolder.tvTags = (TextView) contentView.findViewById(R.id.tvTags);
		myHolder.tvAuthor = (TextView) contentView.findViewById(R.id.tvAuthor);
		myHolder.tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		myHolder.tvExt = (TextView) contentView.findViewById(R.id.tvExt);
		myHolder.tvBrief = (TextView) contentView.findViewById(R.id.tvBrief);
		myHolder.tvState = (TextView) contentView.findViewById(R.id.tvState);
		myHolder.ivBookCover = (ImageView) contentView.findViewById(R.id.ivBookCover);
        // llAd is the per-row container that ad views are moved into and out of.
        myHolder.llAd = (LinearLayout) contentView.findViewById(R.id.llAd);
	}

	@Override
	protected void setValuesForViews(View contentView, int position) {
		MyViewHolder myHolder = (MyViewHolder) holder;
		ModelBook book = mItems.get(position);

		// Rank is the 1-based position, e.g. position 0 shows "1，" before the name.
		String bookName = (position+1) + "，" + book.getBookName();
		String author = book.getAuthor();
		myHolder.tvTitle.setText(bookName);

		String brief = book.getAllInfo() == null ? "" : book.getAllInfo();
		// Same unescaping order as the purchase list: "amp;" goes first so "&amp;gt;" ends as ">".
		brief = brief.replace("amp;", "");
		brief = brief.replace("&lt;", "<");
		brief = brief.replace("&gt;", ">");
		brief = brief.replace("<div>", " ");
		brief = brief.replace("</div>", " ");
		brief = brief.replace("<p>", " ");
		brief = brief.replace("</p>", " ");
		brief = brief.replace("<br>", " ");
		brief = brief.replace("</br>", " ");
		brief = brief.replace("<br/>", " ");
		brief = brief.replace("　", " ");
		brief = brief.trim();
		myHolder.tvBrief.setText(Html.fromHtml(brief));

		String typeName = book.getTypeName();
		if (typeName == null) {
			typeName = "";
		}

		String detailStr = String.format("%.1f分　%s", book.getAverageScore()*2, typeName);
		myHolder.tvDetail.setText(detailStr);

		String tagsStr = "";
		if (book.getTags() != null) {
			// Keeps at most three non-blank tags, one fewer than the purchase list; blank entries
			// are skipped without counting.
			String tags[] = book.getTags().split(",");
			int tagsCnt = 0;
			for (String tag : tags) {
				if (tagsCnt >= 3) {
					break;
				}
				if (tag.trim().length() == 0) {
					continue;
				}
				if (tagsStr.length() > 0) {
					tagsStr += "　";
				}
				tagsStr += "[" + tag + "]";
				tagsCnt++;
			}
		}

		if (tagsStr.length() > 0) {
			myHolder.tvTags.setText(tagsStr);
			myHolder.tvTags.setVisibility(View.VISIBLE);
			myHolder.tvBrief.setMaxLines(2);
		} else {
			myHolder.tvTags.setVisibility(View.GONE);
			myHolder.tvBrief.setMaxLines(3);
		}

		String endStr = book.getEnd() == 1 ? "完本" : "连载";
		myHolder.tvState.setText(endStr + "　" + book.getChapterCount() + "章");

		MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), myHolder.ivBookCover);
		// A non-empty rankingExt always wins over the rankingType text; only when it is null or
		// empty does rankingType choose between consecutive update days, monthly word count, or
		// the author line.
		if (book.getRankingExt() != null && book.getRankingExt().length() > 0) {
			myHolder.tvAuthor.setText(book.getRankingExt() + "");
		} else {
			if (rankingType.equals("rankingContinue")) {
				myHolder.tvAuthor.setText("连更 " + book.getCuDay() + "天");
			} else if (rankingType.equals("rankingWord")) {
				// Counts above 10000 are shown in units of 万 (10000): 153000 gives "15万" with no
				// decimal, 12345 gives "1.2万", and 10000 or less stays as the raw number.
				int wordCount = book.getMuWord();
				String wordCountStr = wordCount + "";
				if (wordCount > 100000) {
					wordCountStr = String.format("%.0f万", wordCount / 10000.0);
				} else if (wordCount > 10000) {
					wordCountStr = String.format("%.1f万", wordCount / 10000.0);
				}
				myHolder.tvAuthor.setText("月更新 " + wordCountStr);
			} else {
				myHolder.tvAuthor.setText(author + " 著");
			}
		}

        // 在固定位置插入广告，其余位置清空广告容器
        // Clearing first keeps a recycled row that once hosted an ad from showing it at a
        // non-ad position, or beside a new one.
        myHolder.llAd.removeAllViews();
        if(nativeExpressADView != null && (position == 7 || position == 67)){
            // A view can have only one parent, so an ad still attached to a recycled row's
            // container is detached first; the cast assumes that parent is a LinearLayout such as
            // llAd.
            if (nativeExpressADView.getParent() != null) {
                ((LinearLayout) nativeExpressADView.getParent()).removeAllViews();
            }
            myHolder.llAd.setVisibility(View.VISIBLE);
            myHolder.llAd.addView(nativeExpressADView);
        }else if(nativeExpressADView1 != null && (position == 27 || position == 87)){
            if (nativeExpressADView1.getParent() != null) {
                ((LinearLayout) nativeExpressADView1.getParent()).removeAllViews();
            }
            myHolder.llAd.setVisibility(View.VISIBLE);
            myHolder.llAd.addView(nativeExpressADView1);
        }else if(nativeExpressADView2 != null && (position == 47 || position == 107)){
            if (nativeExpressADView2.getParent() != null) {
                ((LinearLayout) nativeExpressADView2.getParent()).removeAllViews();
            }
            myHolder.llAd.setVisibility(View.VISIBLE);
            myHolder.llAd.addView(nativeExpressADView2);
        }else{
            myHolder.llAd.setVisibility(View.GONE);
        }

	}

	public String getRankingType() {
		return rankingType;
	}

	public void setRankingType(String rankingType) {
		this.rankingType = rankingType;
	}

    public com.qq.e.ads.nativ.NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    public void setNativeExpressADView(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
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

    /**
     * Caches the row's views, including the ad container, so each bind reuses them.
     */
    class MyViewHolder extends ViewHolder {
		TextView tvDetail;
		TextView tvTags;
		TextView tvAuthor;
		TextView tvTitle;
		TextView tvExt;
		TextView tvBrief;
		TextView tvState;
		ImageView ivBookCover;
        LinearLayout llAd;
	}
}
