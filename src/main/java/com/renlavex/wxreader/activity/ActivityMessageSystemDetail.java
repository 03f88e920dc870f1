package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelMessageSystem;
import com.renlavex.wxreader.model.ModelWeb;

/**
 * 系统消息详情
 * 
 */
public class ActivityMessageSystemDetail extends ActivityFrame {

	public static final String MESSAGE = "message";

	private ModelMessageSystem msg;

	/**
	 * Set by a link tap so that the body TextView's click listener, which also fires for that tap,
	 * skips once and clears the flag.
	 */
	private boolean mIsBeClick;

	private TextView tvMsgTitle;
	private TextView tvContent;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_message_system_detail);// 设置显示哪个layout
	}

	@Override
	protected void initValues() {
		msg = (ModelMessageSystem) getIntent().getSerializableExtra(MESSAGE);
	}

	@Override
	protected void initViews() {
		tvMsgTitle = (TextView) findViewById(R.id.tvMsgTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("详情");

		if (msg.getType() == 1
				&& msg.getContent() != null
				&& msg.getContent().contains("http://")) {// 处理HTML内容和链接
			Spannable text = (Spannable) Html.fromHtml(msg.getContent() + "");
			URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

			// The builder copies the text along with its spans, and clearSpans then removes all of
			// them, including the original links and any styling. The loop adds back only link
			// spans, at positions read from the unmodified text.
			SpannableStringBuilder builder = new SpannableStringBuilder(text);

			// 清除所有自带属性
			builder.clearSpans();
			for (URLSpan span : spans) {
				// 为我们的clickspan 设置文本属性
				ClickableSpan myClickSpan = new MyURLSpan(span.getURL());
				int start = text.getSpanStart(span);
				int end = text.getSpanEnd(span);
				builder.setSpan(myClickSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tvContent.setText(builder);
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());

			tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIsBeClick) {
						mIsBeClick = false;
						return;
					}
				}
			});

		} else if (msg.getType() == 1
				&& msg.getContent() != null) {
			tvContent.setText(Html.fromHtml(msg.getContent()));
		} else {
			tvContent.setText(msg.getContent() + "");
		}

		tvMsgTitle.setText(msg.getTitle() + "");
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void initOver() {

	}

	@Override
	protected void setAdapters() {

	}

	/**
	 * Link span that draws links in a fixed blue with no underline. When tapped, it opens
	 * ActivityWeb with a ModelWeb whose title and URL are both the link's URL.
	 */
	private class MyURLSpan extends URLSpan {
		public MyURLSpan(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#22acec"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Raised before the web screen starts, so the body's click listener ignores this same
			// tap.
			mIsBeClick = true;

			String url = getURL();
			ModelWeb web = new ModelWeb();
			web.setTitle(url);
			web.setUrl(url);

			Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
			intent.putExtra("web", web);
			startActivity(intent);
		}
	}

}
