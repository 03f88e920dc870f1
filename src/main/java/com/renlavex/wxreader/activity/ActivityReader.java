/*
 * The 朗读 tab: the hub from which the read-aloud screens are reached (type or paste text, history,
 * queue, cloud favourites, the public link list, the floating control and its style, speech engine
 * and help).
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterGuangChangList;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelFunction;

import java.util.ArrayList;
import java.util.List;

public class ActivityReader extends ActivityFrame {
	/**
	 * Rows map one-to-one, by position, to the functions list.
	 */
	private ListView listView;

	private AdapterGuangChangList adapter;
	/**
	 * Filled once in initValues. The order of additions is the order of the rows.
	 */
	private List<ModelFunction> functions;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_reader);
	}

	@Override
	protected void initValues() {
		functions = new ArrayList<ModelFunction>();
		// The adapter wraps the list before it is filled. Every item is in place by the time
		// setAdapters attaches it.
		adapter = new AdapterGuangChangList(functions, mActivityFrame);
		addFunction("输入文字朗读", ActivityInput.class);
		// The floating control's read button reads what was copied in another app (ActivityOutPopRead).
		ModelFunction popControl = new ModelFunction();
		popControl.setName("打开悬浮朗读控件");
		popControl.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				// Unlike the other rows, this one opens no screen. It only shows the floating
				// control.
				StateNotifyManager.getInstance().show();
			}
		});
		functions.add(popControl);
		addFunction("朗读记录", ActivityReadRecord.class);
		addFunction("待读队列", ActivityReadWait.class);
		addFunction("我的收藏", ActivityMyFavoriteUrls.class);
		addFunction("大家都在听", ActivityUrls.class);
		addFunction("朗读引擎设置", ActivitySetTts.class);
		addFunction("悬浮控件样式", ActivitySetPopReadType.class);
		// Android 10 (API 29) and newer get their own help screen. Older versions get the other
		// one.
		addFunction("新手帮助", Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ActivityHelp10Wx.class : ActivityHelpWx.class);
	}

	/**
	 * Adds a row that opens the given activity. The parameter is final so the anonymous listener
	 * can capture it.
	 */
	private void addFunction(String name, final Class<?> screen) {
		ModelFunction model = new ModelFunction();
		model.setName(name);
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				startActivity(new Intent(mActivityFrame, screen));
			}
		});
		functions.add(model);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("朗读");
		// This is a tab, so there is no back button.
		btnBack.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes functions directly. Every entry has a listener, since each
				// one is added with one set.
				functions.get(position).getListener().onClicked();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
	}
}
