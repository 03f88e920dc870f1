/*
 * The floating read control shown over other apps (it needs the "在其它应用上层显示" permission) and
 * the short prompts about reading. The control shows the reading state, pause/continue and stop,
 * and a read button that brings up ActivityOutPopRead to read the last copied text. Its length
 * (long, short, very short; the arrow switches it) and its alpha are settings.
 */
package com.renlavex.wxreader.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityOutPopRead;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.MethodsUtil;

/**
 * Holds at most one floating control: llControl is non-null only while it is attached. show
 * returns early when it is set, and hide, applyType, refreshState and setPopControlAlpha skip
 * their window work when it is null.
 */
public class StateNotifyManager {

	private static StateNotifyManager instance;

	/**
	 * Created lazily on the first call, and every later call returns the same instance.
	 */
	public static StateNotifyManager getInstance() {
		if (instance == null) {
			synchronized (StateNotifyManager.class) {
				if (instance == null) {
					instance = new StateNotifyManager();
				}
			}
		}
		return instance;
	}

	/**
	 * addItem appends each label to this layout, so it has to exist before the labels are built.
	 */
	private LinearLayout llControl;
	private TextView tvArrow, tvState, tvPause, tvStop, tvRead;
	/**
	 * Holds the control's position, alpha and window type. The drag listener and
	 * setPopControlAlpha change it and then pass it back through updateViewLayout.
	 */
	private WindowManager.LayoutParams params;

	private StateNotifyManager() {
	}

	/** Shows a short prompt, such as the one after reading starts. */
	public void showNotifyDialog(String msg) {
		MethodsUtil.showToast(msg);
	}

	/** Adds the floating control, or opens the permission page when it may not be drawn yet. */
	public void show() {
		// Returning here keeps a second call from adding a second window while one is already
		// shown.
		if (llControl != null) {
			return;
		}
		Context context = MyApp.mInstance;
		// From API 23 the user has to grant drawing over other apps on a settings page. Without
		// that grant no control is built, and the user is sent to that page for this package.
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
			showNotifyDialog("请开启\"在其它应用上层显示\"的权限后再打开悬浮朗读控件");
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
			// The application context is not an activity, so it can only start an activity with
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}

		// The sizes below are in dp and are turned into pixels by density. At density 3, the 20 dp
		// corner radius becomes 60 px and the 6 dp padding becomes 18 px.
		float density = context.getResources().getDisplayMetrics().density;
		llControl = new LinearLayout(context);
		llControl.setOrientation(LinearLayout.HORIZONTAL);
		llControl.setGravity(Gravity.CENTER_VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFF333333);
		bg.setCornerRadius(20 * density);
		llControl.setBackground(bg);
		int pad = (int) (6 * density);
		llControl.setPadding(pad, pad, pad, pad);

		// Items are appended in this order, which is also their order from left to right on the
		// bar.
		tvArrow = addItem(context, "◀");
		tvState = addItem(context, "");
		tvPause = addItem(context, "暂停");
		tvStop = addItem(context, "停止");
		tvRead = addItem(context, "朗读");

		tvArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the saved type 0 → 1 → 2 → 0 and then redraws. From type 2, (2 + 1) % 3
				// gives 0.
				int type = (BusinessUtil.getPopReadControlType() + 1) % 3;
				BusinessUtil.setPopReadControlType(type);
				applyType();
			}
		});
		tvPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than PLAYING, including paused and stopped, takes the resume
				// path.
				if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
					NovelPreviewPlayerEngineManager.getInstance().pauseSpeak();
				} else {
					NovelPreviewPlayerEngineManager.getInstance().resumeSpeak();
				}
			}
		});
		tvStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Besides stopping, this also marks the stop as a manual one in the engine
				// manager.
				NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
				NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
			}
		});
		tvRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a foreground screen may read the clipboard, so the app is brought up.
				Intent intent = new Intent(MyApp.mInstance, ActivityOutPopRead.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MyApp.mInstance.startActivity(intent);
			}
		});
		// Moves the window by how far the finger has travelled since ACTION_DOWN, added to the
		// position saved at that moment. For example, down at raw x 100 with params.x 0, then a
		// move to raw x 160, gives params.x 60.
		View.OnTouchListener dragListener = new View.OnTouchListener() {
			private float downX, downY;
			private int startX, startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					startX = params.x;
					startY = params.y;
					// Returning true on DOWN claims the gesture, so the MOVE events that follow
					// reach this listener.
					return true;
				case MotionEvent.ACTION_MOVE:
					params.x = startX + (int) (event.getRawX() - downX);
					params.y = startY + (int) (event.getRawY() - downY);
					getWindowManager().updateViewLayout(llControl, params);
					return true;
				}
				return false;
			}
		};
		// Dragging is attached to the bar and to the state label, which has no click listener of
		// its own.
		llControl.setOnTouchListener(dragListener);
		tvState.setOnTouchListener(dragListener);

		params = new WindowManager.LayoutParams();
		// API 26 and later accept only TYPE_APPLICATION_OVERLAY for windows drawn over other apps,
		// so older versions use TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// The window is not focusable, so key input keeps going to the app underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With TOP | START gravity, x and y are offsets from the top-left corner. The control
		// starts at the left edge, 120 dp down.
		params.gravity = Gravity.TOP | Gravity.START;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 0;
		params.y = (int) (120 * density);
		// The saved alpha is a percentage, so 60 becomes 0.6.
		params.alpha = BusinessUtil.getPopControlAlpha() / 100f;

		// Both run after llControl is set and before addView, so the first frame already shows the
		// saved type and the current play state.
		applyType();
		refreshState();
		getWindowManager().addView(llControl, params);
	}

	public void hide() {
		if (llControl == null) {
			return;
		}
		// Clearing the field lets the next show build a fresh control.
		getWindowManager().removeView(llControl);
		llControl = null;
	}

	public void changeToLong() {
		applyType();
	}

	public void changeToShort() {
		applyType();
	}

	public void changeToVeryShort() {
		applyType();
	}

	/** Saves the control's alpha (30-100) and applies it. */
	public void setPopControlAlpha(int alpha) {
		// The value is saved even when no control is shown, and show reads it back when it builds
		// the window.
		BusinessUtil.setPopControlAlpha(alpha);
		if (llControl != null) {
			params.alpha = alpha / 100f;
			getWindowManager().updateViewLayout(llControl, params);
		}
	}

	/** Redraws the reading state and the pause/continue label. */
	public void refreshState() {
		if (llControl == null) {
			return;
		}
		// PLAYING and PAUSE have texts of their own, and any other state shows as not reading.
		NovelPreviewPlayerEngineManager.PlayState state = NovelPreviewPlayerEngineManager.getInstance().getPlayState();
		if (state == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
			tvState.setText("朗读中");
			tvPause.setText("暂停");
		} else if (state == NovelPreviewPlayerEngineManager.PlayState.PAUSE) {
			tvState.setText("已暂停");
			tvPause.setText("继续");
		} else {
			tvState.setText("未朗读");
			tvPause.setText("继续");
		}
	}

	/** Type 0 (long) shows every item, 1 (short) the state and read button, 2 only the read button. */
	private void applyType() {
		if (llControl == null) {
			return;
		}
		int type = BusinessUtil.getPopReadControlType();
		// The arrow and the read button stay visible for every type.
		tvState.setVisibility(type <= 1 ? View.VISIBLE : View.GONE);
		tvPause.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		tvStop.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		// The arrow points right only in type 2.
		tvArrow.setText(type == 2 ? "▶" : "◀");
	}

	/**
	 * Builds a white 15 sp label with 6 dp side padding and appends it to llControl.
	 */
	private TextView addItem(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(0xFFFFFFFF);
		tv.setTextSize(15);
		int pad = (int) (6 * density);
		tv.setPadding(pad, 0, pad, 0);
		llControl.addView(tv);
		return tv;
	}

	/**
	 * Looked up from the application context on each call.
	 */
	private WindowManager getWindowManager() {
		return (WindowManager) MyApp.mInstance.getSystemService(Context.WINDOW_SERVICE);
	}
}
