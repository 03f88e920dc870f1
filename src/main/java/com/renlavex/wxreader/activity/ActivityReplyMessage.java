/*
 * Answers a reply another user sent (extra "message", a ModelMessagePrivate, from the 回复 button of
 * AdapterMessagePrivate). It shows the message as its row does (type, sender, what they said and
 * what it answered) and a box for the answer; btnRight sends it (HttpReplyMessage) once a bound
 * account is signed in. On success the server's message is shown and the screen closes. The
 * sender's avatar opens their home page.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.asynctask.HttpReplyMessage;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelMessagePrivate;
import com.renlavex.wxreader.util.MethodsUtil;

/**
 * 回复消息
 */
public class ActivityReplyMessage extends ActivityFrame {

	private ImageView ivHead;
	private TextView tvNickName, tvType, tvTime, tvContent, tvSourceContent;
	private EditText etContent;

	/**
	 * Its id tells HttpReplyMessage which message is being answered, and getFromUserId opens the
	 * sender's page.
	 */
	private ModelMessagePrivate mMessage;
	/**
	 * Blocks a second send while one is running. Each callback clears it first, before the
	 * finishing check, so it is reset even if the screen is closing.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_reply_message);
	}

	@Override
	protected void initValues() {
		mMessage = (ModelMessagePrivate) getIntent().getSerializableExtra("message");
	}

	@Override
	protected void initViews() {
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvType = (TextView) findViewById(R.id.tvType);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvSourceContent = (TextView) findViewById(R.id.tvSourceContent);
		etContent = (EditText) findViewById(R.id.etContent);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("回复");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("发送");

		// The same labels as the message list.
		if (mMessage.getType() == 0) {
			// Type 0 is a review, so the source text is the book's name. The other types quote
			// what this user wrote.
			tvType.setText("书评");
			tvSourceContent.setText("书名:" + mMessage.getSourceContent());
		} else {
			// 1 and 2 are named here, and any other value falls through to the circle-post label.
			if (mMessage.getType() == 1) {
				tvType.setText("书评回复");
			} else if (mMessage.getType() == 2) {
				tvType.setText("动态回复");
			} else {
				tvType.setText("圈子动态回复");
			}
			tvSourceContent.setText("我说:" + mMessage.getSourceContent());
		}
		MethodsUtil.setImageViewImageRound(mMessage.getHeadUrl(), ivHead);
		tvNickName.setText("" + mMessage.getNickName());
		tvTime.setText(MethodsUtil.formatTimeToString(mMessage.getCreateTime()));
		tvContent.setText("TA说:" + mMessage.getContent());
		// The hint names the person being answered.
		etContent.setHint("回复" + mMessage.getNickName());
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes only the sender's id. The home page then fetches the rest of the profile
				// itself.
				BusinessUtil.requestPlayerInfo(mActivityFrame, mMessage.getFromUserId());
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	private void sendReply() {
		// Trimmed, so a reply of only spaces counts as empty.
		String content = etContent.getText().toString().trim();
		if (content.length() == 0) {
			MethodsUtil.showToast("回复内容不能为空");
			return;
		}
		// Checks run in order: empty text first, then the account, then the in-flight guard. So a
		// user who is not signed in is prompted without any request being sent.
		if (!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		// The dialog stays up until a callback dismisses it.
		showProgressDialog("正在发送...", null);
		HttpReplyMessage.runTask(mMessage.getId(), content, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// Shows the server's message if it sent one, and a default success text otherwise.
				MethodsUtil.showToast(result == null || result.length() == 0 ? "回复成功" : result);
				// The screen closes only on success. On failure or a network error the typed reply
				// stays for another try.
				finish();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The dialog carries the server's reason for the failure.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "回复失败," + failed.getValue(), "知道了", null, true);
			}

			@Override
			public void responseException(Exception e, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("回复失败,请检查网络");
			}
		});
	}
}
