/*
 * Shows a beginner help screen: a numbered list of instructions in tvStep, plus underlined text
 * links and three buttons that open tutorial screens, the speech engine setup screen, or external
 * web pages. The views are looked up in initViews and then styled and filled in setValuesForViews,
 * so those fields must be assigned before that hook runs. After setup, initOver reads the whole
 * help text aloud, but only when TtsManager reports an installed speech engine.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.util.MethodsUtil;

public class ActivityHelpWx extends ActivityFrame {
	private TextView tvStep;
	private TextView tvViewDetailStep, tvViewDetailStep1, tvViewDetailStep2;
	private TextView tvVideoStep, tvSpeakerStep, tvOpenStep;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_help);
	}

	@Override
	protected void initViews() {
		tvStep = (TextView) findViewById(R.id.tvStep);
		tvViewDetailStep = (TextView) findViewById(R.id.tvViewDetailStep);
		tvViewDetailStep1 = (TextView) findViewById(R.id.tvViewDetailStep1);
		tvViewDetailStep2 = (TextView) findViewById(R.id.tvViewDetailStep2);
		tvVideoStep = (TextView) findViewById(R.id.tvVideoStep);
		tvSpeakerStep = (TextView) findViewById(R.id.tvSpeakerStep);
		tvOpenStep = (TextView) findViewById(R.id.tvOpenStep);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("新手教程");
		// Underlining is set on each TextView's paint so that plain text views look like links;
		// their clicks are wired up in setListeners.
		tvViewDetailStep.getPaint().setUnderlineText(true);
		tvViewDetailStep1.getPaint().setUnderlineText(true);
		tvViewDetailStep2.getPaint().setUnderlineText(true);
		tvVideoStep.getPaint().setUnderlineText(true);
		tvSpeakerStep.getPaint().setUnderlineText(true);
		tvOpenStep.getPaint().setUnderlineText(true);

		// The help text is eight numbered lines joined with "\n"; initOver reads this same string
		// back from tvStep and speaks it, so any edit here also changes what is heard.
		String str = "1：如果点首页[测试朗读]按钮没有听到朗读声音，说明朗读引擎没有设置好，请按提示先设置好朗读引擎。\n"
				+ "2：设置里可以设置各种参数，如重复朗读次数、朗读背景音乐等。\n"
				+ "3：在其它软件内找到需要复制的文字，长按文字处弹出复制操作菜单，选择需要复制的文字，正常情况下即可听到朗读声音。\n"
				+ "4：复制内容不方便的软件，可以直接复制网址，复制网址后，可自动朗读网址内容。\n"
				+ "5：部分手机的部分软件(如微信或者浏览器)复制文字后没有反应，需要锁一下屏幕才会开始朗读。\n";
		str += "6：安卓10及以上系统的手机由于系统限制不再支持复制后立即朗读，操作会复杂一点，建议关闭手机系统的自动升级功能，不要将手机系统升级到安卓10。\n";
		str += "7：其它常见问题请点下面各种链接查看解决方法。\n";
		str += "8：如有问题或建议加QQ:123456789反馈(注明:朗读助手)。";
		tvStep.setText(str);
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void setListeners() {
		// btnWord and tvViewDetailStep both open ActivityDetailStepWx, and btnUrl and
		// tvViewDetailStep1 both open ActivityDetailStep1Wx, so each tutorial has two entry points
		// that must be kept in step.
		findViewById(R.id.btnWord).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityDetailStepWx.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.btnUrl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityDetailStep1Wx.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.btnSetEngine).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySetTts.class);
				startActivity(intent);
			}
		});
		tvViewDetailStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityDetailStepWx.class);
				startActivity(intent);
			}
		});
		tvViewDetailStep1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityDetailStep1Wx.class);
				startActivity(intent);
			}
		});
		tvViewDetailStep2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ACTION_VIEW intent needs some installed app to handle the link; the catch
				// only logs, so a missing handler leaves the user on this screen instead of
				// crashing it.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://m.guide.example/pages/Html/background/guide.html"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tvVideoStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Same pattern as the link above, but the address is fetched from
					// MethodsUtil.getVideoOpUrl each time the link is clicked.
					intent.setData(Uri.parse(MethodsUtil.getVideoOpUrl()));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tvSpeakerStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySpeakerStep.class);
				startActivity(intent);
			}
		});
		tvOpenStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityOpenStep.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initOver() {
		// Speaking is skipped entirely when no engine is installed; the false flag is passed
		// through unchanged to speakSinglePrompt.
		if (TtsManager.getInstance().isTtsInstalled(mActivityFrame)) {
			MethodsUtil.speakSinglePrompt(tvStep.getText().toString(), false);
		}
	}

}
