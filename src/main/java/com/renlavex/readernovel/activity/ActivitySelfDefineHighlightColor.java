/*
 * Lets the user pick a highlight text colour by its red, green and blue components, with a preview
 * view that shows the mix. Each component can be changed with a seek bar or typed into a number
 * field. Saved components are read from preferences on start and written back when the right title
 * button is pressed. Seek bars and text fields update each other through this one listener. The
 * tags on the EditTexts mark text set by a seek bar, so afterTextChanged skips that text instead
 * of echoing it back.
 */
package com.renlavex.readernovel.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

public class ActivitySelfDefineHighlightColor extends ActivityFrame implements SeekBar.OnSeekBarChangeListener, TextWatcher
{
	private View view;
	private SeekBar seekbar1, seekbar2, seekbar3;
	private EditText etR, etG, etB;
	/**
	 * Current components, static so every instance of this class shares them; these are the values
	 * saved on confirm.
	 */
	static int highlightRed, highlightGreen, highlightBlue;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.wx_activity_self_define_color);
	}

	@Override
	protected void initValues()
	{
	}

	@Override
	protected void initViews()
	{
		view = (View) findViewById(R.id.view1);
		seekbar1 = (SeekBar) findViewById(R.id.seek1);
		seekbar2 = (SeekBar) findViewById(R.id.seek2);
		seekbar3 = (SeekBar) findViewById(R.id.seek3);
		etR = (EditText) findViewById(R.id.etR);
		etG = (EditText) findViewById(R.id.etG);
		etB = (EditText) findViewById(R.id.etB);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("选择自定义高亮字体颜色");
		btnRight.setText("确定");
		btnRight.setVisibility(View.VISIBLE);
		// Saved components, or built-in defaults when none have been saved yet.
		highlightRed = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightR", 0x22);
		highlightGreen = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightG", 0xac);
		highlightBlue = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightB", 0xec);

		seekbar1.setProgress(highlightRed);
		seekbar2.setProgress(highlightGreen);
		seekbar3.setProgress(highlightBlue);
		view.setBackgroundColor(Color.rgb(highlightRed, highlightGreen, highlightBlue));

		etR.setText("" + highlightRed);
		etG.setText("" + highlightGreen);
		etB.setText("" + highlightBlue);

		// Tag "0" means the next text change came from the user; "1" means a seek bar set the
		// text.
		etR.setTag("0");
		etG.setTag("0");
		etB.setTag("0");

		etR.setSelection(etR.getText().toString().length());
		etG.setSelection(etG.getText().toString().length());
		etB.setSelection(etB.getText().toString().length());
	}

	@Override
	protected void setListeners()
	{
		seekbar1.setOnSeekBarChangeListener(this);
		seekbar2.setOnSeekBarChangeListener(this);
		seekbar3.setOnSeekBarChangeListener(this);
		etR.addTextChangedListener(this);
		etG.addTextChangedListener(this);
		etB.addTextChangedListener(this);
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 将用户选择的颜色记录
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorHighlightR", highlightRed);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorHighlightG", highlightGreen);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorHighlightB", highlightBlue);
				mActivityFrame.onResume();
				finish();
				MethodsUtil.showToast("设置成功");
			}
		});
	}

	@Override
	protected void setAdapters()
	{
	}

	@Override
	protected void initOver()
	{
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only drags by the user are handled. setProgress calls from afterTextChanged arrive with
		// fromUser false, which keeps the two listeners from looping.
		if (fromUser)
		{
			if (seekBar == seekbar1)
			{
				highlightRed = seekbar1.getProgress();
				// Marked before setText, because setText triggers afterTextChanged, which sees the
				// "1", ignores this text and resets the tag.
				etR.setTag("1");
				etR.setText("" + highlightRed);
				etR.setSelection(etR.getText().toString().length());
			} else if (seekBar == seekbar2)
			{
				highlightGreen = seekbar2.getProgress();
				etG.setTag("1");
				etG.setText("" + highlightGreen);
				etG.setSelection(etG.getText().toString().length());
			} else
			{
				highlightBlue = seekbar3.getProgress();
				etB.setTag("1");
				etB.setText("" + highlightBlue);
				etB.setSelection(etB.getText().toString().length());
			}
			view.setBackgroundColor(Color.rgb(highlightRed, highlightGreen, highlightBlue));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Parses the edited field. Text that is not a number, such as an empty field, and values
		// outside 0..255 are ignored, so typing 300 keeps the previous colour.
		int c = 0;
		try
		{
			c = Integer.valueOf(s.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		if (c < 0 || c > 255)
		{
			return;
		}
		// The Editable is matched to its field by identity to find out which component changed.
		if (s == etR.getText())
		{
			if (etR.getTag().equals("1"))
			{
				etR.setTag("0");
				return;
			}
			highlightRed = Integer.valueOf(s.toString());
		} else if (s == etG.getText())
		{
			if (etG.getTag().equals("1"))
			{
				etG.setTag("0");
				return;
			}
			highlightGreen = Integer.valueOf(s.toString());
		} else
		{
			if (etB.getTag().equals("1"))
			{
				etB.setTag("0");
				return;
			}
			highlightBlue = Integer.valueOf(s.toString());
		}
		// All three bars are resynced and the preview redrawn. Example: typing 128 into the red
		// field sets highlightRed to 128 and moves seekbar1 to 128.
		seekbar1.setProgress(highlightRed);
		seekbar2.setProgress(highlightGreen);
		seekbar3.setProgress(highlightBlue);
		view.setBackgroundColor(Color.rgb(highlightRed, highlightGreen, highlightBlue));
	}
}
