/*
 * Base class for tab-hosting screens that fixes the setup order in onCreate and gives subclasses
 * shared helpers. onCreate removes the title bar and locks portrait orientation. It then calls the
 * abstract hooks in a set order: layout, values, view lookup, view values, listeners, adapters,
 * final actions. The back button and title view are looked up between initValues and initViews, so
 * subclasses can use them from initViews onward. A Handler forwards messages to handleMyMessage,
 * and further helpers show and dismiss a progress dialog and launch activities.
 */
package com.renlavex.readernovel.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.wxreader.R;

public abstract class ActivityTabFrame extends TabActivity
{
    /**
     * 子activity自己对象
     */
    protected ActivityTabFrame mActivityFrame;

    protected ProgressDialog mProgressDialog;

    protected Button btnBack;
    protected TextView tvTitle;
    protected LinearLayout mLlTitle;

    /**
     * Created together with the instance, so it is bound to the creating thread's Looper; every
     * message goes to handleMyMessage.
     */
    protected Handler mHandler = new Handler()
		{
        @Override
        public void handleMessage(Message msg)
        {
            handleMyMessage(msg);
        }
		};

    /**
     * Does nothing by default; subclasses override it to handle messages sent through
     * sendHandlerMessage or sendDelayHandlerMessage.
     */
    protected void handleMyMessage(Message msg)
    {
	
    }

	/**
	 * Runs only TabActivity.onCreate, skipping the title, orientation and hook sequence of this
	 * class's onCreate.
	 */
	public void superCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Set before super.onCreate and setMyContentView, because Android requires window features
		// to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        mActivityFrame = this;

        setMyContentView();

        initValues();

        // Either view may be null if the layout lacks that id; the back listener is attached only
        // when the button exists.
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        initViews();

        setValuesForViews();

        if (btnBack != null)
        {
        	btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
        }

        setListeners();

        setAdapters();

        initOver();
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

    protected void sendHandlerMessage(int what, Bundle data)
    {
        // obtainMessage reuses a pooled Message already targeted at mHandler; the Bundle is
        // attached only when one is given.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (data != null)
        {
        	msg.setData(data);
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Same as sendHandlerMessage, but the message is delivered after delayTime milliseconds.
     */
    protected void sendDelayHandlerMessage(int what, Bundle data, int delayTime)
    {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (data != null)
        {
        	msg.setData(data);
        }
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * 设置Activity的布局文件
     */
    protected abstract void setMyContentView();

    /**
     * 初始化变量
     */
    protected abstract void initValues();

    /**
     * 初始化界面的控件
     */
    protected abstract void initViews();

    /**
     * 设置界面的控件的值
     */
    protected abstract void setValuesForViews();

    /**
     * 设置界面控件的监听器
     */
    protected abstract void setListeners();

    /**
     * 设置Adapter
     */
    protected abstract void setAdapters();

    /**
     * 初始化完毕后的动作
     */
    protected abstract void initOver();

    @Override
    protected void onPause()
    {
    	super.onPause();
    }

    public void showProgressDialog(int resId, DialogInterface.OnCancelListener cancelListener)
    {
        // Each call dismisses any earlier dialog before it builds a new one.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getText(resId));
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
    }

    public void showProgressDialog(String msg, DialogInterface.OnCancelListener cancelListener)
    {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
    }

    public void dismissProgressDialog()
    {
        // Clearing the field makes repeated calls do nothing.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * activity跳转方法
     */
    public void openActivity(Intent intent)
    {
		startActivity(intent);
    }
    
    public void openActivity(Class<?> cls)
    {
    	startActivity(new Intent(this, cls));
    }
}
