/*
 * Lets the reader pick a countdown after which reading aloud stops, and shows the time left. The
 * list of choices is loaded from preferences in initValues, or seeded with defaults. Picking a row
 * hands its minutes to TimerCloseManger and closes the screen, while long press deletes a row and
 * the dialog adds one; every edit is written back through saveTimeArray. The activity registers
 * itself as an OnTimerChange listener in setListeners and unregisters in onDestroy, so
 * onTimerChange updates the countdown text only while the screen exists.
 */
package com.renlavex.readernovel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterTimerCloseTimeList;
import com.renlavex.readernovel.manager.TimerCloseManger;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.jj.FlowReaderAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityTimerClose extends ActivityFrame implements TimerCloseManger.OnTimerChange{

	private ListView mListTime;
	private AdapterTimerCloseTimeList mTimeListAdapter;
	private List<String> mTimes;
	/**
	 * Holds -1 until a row is tapped, and startTimer does nothing while it is -1.
	 */
	private int mCurrentTimeIndex=-1;
	private Button btnCancel;
	private TextView tvTimer;
	/**
	 * Time in milliseconds of the last banner that doShow reported as shown. Starting at 0 makes
	 * the first onResume eligible to show one.
	 */
	private long lastBannerAdTime;
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_timer_close);
	}

	@Override
	protected void initValues() {
		mTimes = new ArrayList<String>();
		// This placeholder row always sits at index 0 with 0 minutes. The click handler treats
		// position 0 as the add action, and saveTimeArray skips index 0, so the row is never
		// stored.
		mTimes.add(new String("添加自定义时间,0"));
		//从本地读取保存的时间列表，格式为"名称,分钟"，以";"分隔
		String times = PreferencesUtil.getInstance(mActivityFrame).getString("TIMER_CLOSE_TIME_ARRAY","");

		// An empty stored value means nothing has been saved yet, or the user deleted every entry.
		// Either way the defaults are restored and saved at once.
		if(times.length()==0){
			mTimes.add(new String("5分钟,5"));
			mTimes.add(new String("10分钟,10"));
			mTimes.add(new String("15分钟,15"));
			mTimes.add(new String("30分钟,30"));
			mTimes.add(new String("45分钟,45"));

			mTimes.add(new String("1小时,60"));
			mTimes.add(new String("1小时15分钟,75"));
			mTimes.add(new String("1小时30分钟,90"));
			mTimes.add(new String("1小时45分钟,105"));
			mTimes.add(new String("2小时,120"));

			saveTimeArray();
		}else{
			// Stored entries go after the placeholder, so list positions and stored order stay
			// aligned.
			String[] strs = times.split(";");
			for (int i = 0; i < strs.length; i++) {
				mTimes.add(strs[i]);
			}
		}

		mTimeListAdapter = new AdapterTimerCloseTimeList(mTimes, mActivityFrame, null);
	}

	@Override
	protected void initViews() {
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		mListTime = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("设置定时关闭");
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		mListTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(position==0){
					// 添加自定义时间
					showTimeInputDialog();
				}else{
					mTimeListAdapter.setSelectedTime(mTimes.get(position));
					mTimeListAdapter.notifyDataSetChanged();
					// startTimer reads the chosen entry through this index, so it must be set
					// before that call.
					mCurrentTimeIndex = position;
					//按选定时间开始计时
					startTimer();
					// The manager owns the running timer, so closing the screen right after
					// starting it does not stop the countdown.
					finish();
				}
			}

		});

		mListTime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Position 0 is the add row and cannot be deleted. Returning false leaves that
				// long press unconsumed.
				if(position > 0){
					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n确认删除此项吗?\n", "确定", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// 删除
									mTimes.remove(position);
									mTimeListAdapter.notifyDataSetChanged();
									saveTimeArray();
								}
				
							}, "取消", null, true);
	
					
					return true;
				}
				return false;
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnCancel.setVisibility(View.GONE);
				closeTimer();
				tvTimer.setText("定时关闭未开启");
			}
		});

		// Without the matching removal in onDestroy, the manager would keep calling this destroyed
		// activity.
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().add(this);
	}
	private void closeTimer(){
		TimerCloseManger.getInstance(mActivityFrame).closeTimer();
	}
	@Override
	protected void setAdapters() {
		mListTime.setAdapter(mTimeListAdapter);

	}

	@Override
	protected void initOver() {
		
	}
	
	private void startTimer(){
		if(mCurrentTimeIndex==-1)return;
		String s = mTimes.get(mCurrentTimeIndex);

		String[] strs = s.split(",");

		// The minutes are the part after the comma, so "1小时15分钟,75" starts a 75-minute timer.
		int minute = Integer.valueOf(strs[1]);

		TimerCloseManger.getInstance(mActivityFrame).startTimer(minute);

	}


	@Override
	public void onResume(){
		super.onResume();
		// The countdown text is not set here while a timer runs; onTimerChange fills it in.
		if(TimerCloseManger.getInstance(mActivityFrame).isRunning()){
			btnCancel.setVisibility(View.VISIBLE);
		}else{
			tvTimer.setText("定时关闭未开启");
			btnCancel.setVisibility(View.GONE);
		}
		// When isExpired is false the banner area is cleared and hidden. Otherwise a new banner is
		// requested at most once per 60 seconds, and the clock is reset only when doShow returns
		// 1, so a failed show is retried on the next resume.
		if(!GlobalManager.getInstance().isExpired()){
			LinearLayout llAd = (LinearLayout)findViewById(R.id.llAd);
			llAd.removeAllViews();
			llAd.setVisibility(View.GONE);
			
		
		}else if(System.currentTimeMillis()-lastBannerAdTime>60000){
			LinearLayout llAd = (LinearLayout)findViewById(R.id.llAd);
			llAd.setVisibility(View.VISIBLE);
			llAd.removeAllViews();
			int re = FlowReaderAdManager.getInstance().doShow(llAd);
			if(re==1)lastBannerAdTime = System.currentTimeMillis();
	
			
		}
		// Caps the banner area at 120 density-independent pixels.
		MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120*MethodsUtil.getScreenDensity());
	}
	@Override
	protected void onDestroy() {
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().remove(this);
		super.onDestroy();
	}

	@Override
	public void onCloseChapterPlayOver(){
		
	}
	@Override
	public void onTimerChange(long remainTime){
		// A remaining time of zero or less is shown as timer off, and the cancel button is hidden.
		if(remainTime<=0){
			tvTimer.setText("定时关闭未开启");
			btnCancel.setVisibility(View.GONE);
		}else{
			tvTimer.setText(MethodsUtil.formatSongTime(remainTime)+" 后停止朗读");
		}
	}

	private void saveTimeArray() {
		String times = "";
		// Starts at 1 to leave out the placeholder, and puts ";" only between entries. For
		// example, the rows add, "5分钟,5" and "10分钟,10" are saved as "5分钟,5;10分钟,10".
		for (int i = 1; i < mTimes.size(); i++) {
			if(i==1){
				times += mTimes.get(i);
			}else{
				times += (";" + mTimes.get(i));
			}
		}
		PreferencesUtil.getInstance(mActivityFrame).putString("TIMER_CLOSE_TIME_ARRAY",times);
	}

	private void showTimeInputDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("添加自定义时间");

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_self_input_time, null);
		builder.setView(view);

		final EditText editText = (EditText) view.findViewById(R.id.etTime);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String s = editText.getText().toString();
						// Non-numeric input throws inside this try, and zero or negative numbers
						// fail the check below. In both cases the dialog closes and nothing is
						// added.
						try {
							int time = Integer.valueOf(s);
							if (time > 0) {
								// Duplicates are matched by minutes, so entering 20 or 020 is
								// ignored if any row already ends in ",20". The placeholder's 0
								// can never match because time is above 0 here.
								for (String time2 : mTimes) {
									String str = time2.split(",")[1];

									if (str.equals("" + time)) {
										return;
									}
								}
								// The new entry goes right under the add row, at position 1.
								mTimes.add(1, time + "分钟," + time);

								mTimeListAdapter.notifyDataSetChanged();

								saveTimeArray();
							}
						} catch (Exception e) {

						}

					}

				});

		builder.setNegativeButton("取消", null);

		builder.show();
	}
}
