/*
 * Help screen that shows a numbered tutorial and link-style entries to the detail guides, the
 * video guide, speaker and opening guides, TTS engine settings, and an external web guide. It
 * reuses ActivityFrame's header, with the title set to the tutorial name and the right button
 * repurposed as the video tutorial entry. When a TTS engine is installed, initOver reads the
 * tutorial text aloud as soon as the screen opens.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.util.MethodsUtil;

/*
 * 软件帮助入口界面
 */
public class ActivityHelp10Wx extends ActivityFrame {
	private TextView tvStep;
	private TextView tvViewDetailStep2;
	private TextView tvVideoStep;
	private TextView tvSpeakerStep;
	private TextView tvOpenStep;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_help10);
	}
	
	@Override
	protected void initValues() {
		
	}
	
	@Override
	protected void initViews() {
		// These ids must exist in wx_activity_help10, because setValuesForViews and setListeners
		// use the views without null checks.
		tvStep = (TextView) findViewById(R.id.tvStep);
		tvViewDetailStep2 = (TextView) findViewById(R.id.tvViewDetailStep2);
		
		tvVideoStep = (TextView) findViewById(R.id.tvVideoStep);	
		tvSpeakerStep = (TextView) findViewById(R.id.tvSpeakerStep);
		tvOpenStep = (TextView) findViewById(R.id.tvOpenStep);
	}
	
	@Override
	protected void setValuesForViews() {
		tvTitle.setText("新手教程");	
		// The shared right header button is made visible and opens the same video guide as
		// tvVideoStep.
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("视频教程");
		
		tvViewDetailStep2.getPaint().setUnderlineText(true);	//给链接文字加下划线
		// Underlining through the paint affects the whole text of each view, so these TextViews
		// look like links.
		tvVideoStep.getPaint().setUnderlineText(true);	
		tvSpeakerStep.getPaint().setUnderlineText(true);	
		tvOpenStep.getPaint().setUnderlineText(true);	
		
		// Steps are joined into one string, each ending in a newline except the last, so they
		// display on separate lines. initOver speaks this same text.
		String str = "";
		str += "1：如果点首页[测试朗读]按钮没有听到朗读声音，说明朗读引擎没有设置好，请按提示先设置好朗读引擎。\n";	
		str += "2：在软件首页点[打开悬浮朗读控件]按钮，根据引导提示打开软件的'在其它应用上层显示'的权限。操作成功后在顶部会显示朗读提示控件。\n";		
		str += "3：'朗读悬浮控件'可以根据需要拖动位置。\n";		
		str += "4：点'朗读悬浮控件'上的箭头可以切换朗读控件的长度。\n";		
		str += "5：进入其它软件，先复制需要朗读的文字或者网址，然后点'朗读悬浮控件'右边的朗读按钮，会拉起本软件。\n";		
		str += "6：拉起本软件后，本软件会检测你上次复制的文字，检测到后就会开始朗读。\n";	
		str += "7：你可以在软件首页的设置里可以设置各种参数，如重复朗读次数、朗读背景音乐、加入朗读队列等。\n";		
		str += "8：其它常见问题请点下面各种链接查看解决方法。\n";	
		str += "9：如有问题或建议加QQ:123456789反馈(注明:朗读助手)。";	
		
		tvStep.setText(str);
	}
	
	@Override
	protected void setListeners() {
		//使用视频教程说明
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.gotoVideoGuide(mActivityFrame, false);
			}
		});
		
		// btnWord, btnUrl and btnSetEngine are looked up inline because they are not kept in
		// fields. They must also exist in the layout.
		findViewById(R.id.btnWord).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivityDetailStepWx.class));
			}
		});		
		
		findViewById(R.id.btnUrl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivityDetailStep1Wx.class));
			}
		});
		
		findViewById(R.id.btnSetEngine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivitySetTts.class));
			}
		});		
		
		tvViewDetailStep2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The try covers startActivity failing, for example when no app can open the web
				// link, so the tap is only logged.
				try {
					Intent intent = new Intent();        
				    // This action string is the same value as Intent.ACTION_VIEW.
				    intent.setAction("android.intent.action.VIEW");
				    Uri content_url = Uri.parse("https://m.app.example/pages/Html/background/guide.html");
				    intent.setData(content_url);
				    startActivity(intent);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		tvVideoStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.gotoVideoGuide(mActivityFrame, false);
			}
		});
		
		tvSpeakerStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivitySpeakerStep.class));
			}
		});
		
		tvOpenStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivityOpenStep.class));
			}
		});		
	}
	
	@Override
	protected void setAdapters() {
		
	}
	
	@Override
	protected void initOver() {
		// initOver runs last in onCreate, after setValuesForViews has filled tvStep, so the full
		// tutorial is what gets spoken. Nothing is spoken when no engine is installed.
		if(TtsManager.getInstance().isTtsInstalled(mActivityFrame)) {
			MethodsUtil.speakSinglePrompt(tvStep.getText().toString(),false);
		}
	}
}
