/*
 * The app's business rules and shared steps: privacy consent, the user's settings (kept in
 * PreferencesUtil), account and phone gates, the auction helpers of the ad code, and the steps that
 * open screens (player, book detail, VIP purchase, app store, installer) or dialogs (buy coins,
 * permissions).
 */
package com.renlavex.readernovel.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.asynctask.HttpGetNovelDetailById;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.wxaudio.ActivityBookPlayer;
import com.renlavex.readernovel.wxaudio.AudioBookChapterManager;
import com.renlavex.readernovel.wxaudio.PlayHistoryDao;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioChapterList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.model.ModelAudioRecommendChannel;
import com.renlavex.readernovel.wxaudio.model.ModelPlayHistory;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.activity.ActivityFragmentFrame;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.activity.ActivityPVipCenterWx;
import com.renlavex.wxreader.activity.ActivityPlayerHomePage;
import com.renlavex.wxreader.activity.ActivityVipCenterWx;
import com.renlavex.wxreader.activity.ActivityWeb;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelPermission;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.model.ModelWeb;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessUtil {

	/** Every live ActivityFragmentFrame, oldest first (ActivityFrames are in GlobalManager). */
	public static List<ActivityFragmentFrame> fragmentActivitys = new ArrayList<ActivityFragmentFrame>();

	private static PreferencesUtil prefs() {
		return PreferencesUtil.getInstance(MyApp.mInstance);
	}

	// ---------------------------------------------------------------- privacy

	/** Whether the user agreed to the privacy policy; false before MyApp is set up. */
	public static boolean isAgreePrivacy() {
		return MyApp.mInstance != null && isAgreePrivacy(MyApp.mInstance);
	}

	/** Same, for MyApp.onCreate, which asks before MyApp.mInstance is set. */
	public static boolean isAgreePrivacy(Context context) {
		return PreferencesUtil.getInstance(context).getBoolean("agreePrivacy", false);
	}

	/** Stored by the launcher's consent dialog. */
	public static void setAgreePrivacy(Context context, boolean agree) {
		PreferencesUtil.getInstance(context).putBoolean("agreePrivacy", agree);
	}

	// ---------------------------------------------------------------- device

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	/** Whether the device runs 64-bit ARM code (some ad SDKs ship only that). */
	public static boolean supportArm64() {
		return Arrays.asList(Build.SUPPORTED_ABIS).contains("arm64-v8a");
	}

	// ---------------------------------------------------------------- screens alive

	/** The newest live ActivityFrame, or null. */
	public static ActivityFrame getTopActivity() {
		List<Activity> activitys = GlobalManager.getInstance().getActivitys();
		for (int i = activitys.size() - 1; i >= 0; i--) {
			if (activitys.get(i) instanceof ActivityFrame) {
				return (ActivityFrame) activitys.get(i);
			}
		}
		return null;
	}

	/** The newest live ActivityFragmentFrame, or null. */
	public static ActivityFragmentFrame getTopActivity1() {
		if (fragmentActivitys.isEmpty()) {
			return null;
		}
		return fragmentActivitys.get(fragmentActivitys.size() - 1);
	}

	/** Status bar in the page colour: black in night mode, else white with dark icons. */
	public static void setStatusBarColor(Activity activity) {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		View decor = window.getDecorView();
		if (isNightMode()) {
			window.setStatusBarColor(Color.BLACK);
			if (Build.VERSION.SDK_INT >= 23) {
				decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} else {
			window.setStatusBarColor(Color.WHITE);
			if (Build.VERSION.SDK_INT >= 23) {
				decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}

	// ---------------------------------------------------------------- account gates

	/** Whether a user is signed in. */
	public static boolean isBindAccount() {
		return AccountManager.getInstance().getUserInfo() != null;
	}

	/**
	 * The real-name gate of reading aloud: true (reading refused) while it is switched on by online
	 * config "checkNBPhone"="1" and the user is not signed in or has no bound phone number.
	 */
	public static boolean checkNBPhone(Context context) {
		if (!"1".equals(OnlineConfigManager.getConfigParams(context, "checkNBPhone"))) {
			return false;
		}
		ModelUserInfo user = AccountManager.getInstance().getUserInfo();
		return user == null || user.getPhoneNum() == null || user.getPhoneNum().length() == 0;
	}

	// ---------------------------------------------------------------- ad auction helpers

	/** s as an int, or def when it is no number. */
	public static int formatStrToInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The online config value of key as an int, or def. */
	public static int formatConfigStrToInt(String key, int def) {
		return formatStrToInt(OnlineConfigManager.getConfigParams(MyApp.mInstance, key), def);
	}

	private static float configRate(String key) {
		try {
			return Float.parseFloat(OnlineConfigManager.getConfigParams(MyApp.mInstance, key).trim());
		} catch (Exception e) {
			return 1f;
		}
	}

	/**
	 * The price the winner of an auction pays when no runner-up bid is higher: the floor price (a
	 * second-price auction with a reserve), never above the winning bid.
	 */
	public static int getSecondPrice(int winPrice, int lowPrice) {
		return Math.min(winPrice, lowPrice);
	}

	/** Factor from the yt SDK's eCPM to the app's price unit: online config "ytPriceRate", 1 by default. */
	public static float getYTPriceRate() {
		return configRate("ytPriceRate");
	}

	/** Same for the oa SDK: online config "oaPriceRate", 1 by default. */
	public static float getOAPriceRate() {
		return configRate("oaPriceRate");
	}

	// ---------------------------------------------------------------- settings

	/** Whether the store opens on the female channels. */
	public static boolean likeFemale() {
		return prefs().getBoolean("likeFemale", false);
	}

	public static void setLikeFemale(boolean likeFemale) {
		prefs().putBoolean("likeFemale", likeFemale);
	}

	public static void setLikeBL(boolean likeBL) {
		prefs().putBoolean("likeBL", likeBL);
	}

	public static boolean isNightMode() {
		return prefs().getBoolean("nightMode", false);
	}

	public static void setNightMode(boolean nightMode) {
		prefs().putBoolean("nightMode", nightMode);
	}

	/**
	 * 0 shows the book store (5 tabs); 1 hides it (3 tabs). It is the pref "bookStore" that About's
	 * hidden switch flips, off on a fresh install.
	 */
	public static int isHideBook() {
		return prefs().getBoolean("bookStore", false) ? 1 : 0;
	}

	/** Whether the Ali engine keeps the MP3 it makes (in OUT_MP3_DIR). */
	public static boolean saveAudio() {
		return prefs().getBoolean("saveAudio", false);
	}

	public static void setSaveAudio(boolean saveAudio) {
		prefs().putBoolean("saveAudio", saveAudio);
	}

	/** Whether the clipboard and link reading screens close once reading has started. */
	public static boolean isAutoExitOutPopRead() {
		return prefs().getBoolean("autoExitOutPopRead", false);
	}

	public static void setAutoExitOutPopRead(boolean autoExit) {
		prefs().putBoolean("autoExitOutPopRead", autoExit);
	}

	/** Whether new text is queued while something is being read, instead of replacing it. */
	public static boolean isWaitRead() {
		return prefs().getBoolean("waitRead", true);
	}

	public static void setWaitRead(boolean waitRead) {
		prefs().putBoolean("waitRead", waitRead);
	}

	/** Whether a link is read as the text of its web page (else the link itself is read). */
	public static boolean isGetUrlContent() {
		return prefs().getBoolean("getUrlContent", true);
	}

	public static void setGetUrlContent(boolean getUrlContent) {
		prefs().putBoolean("getUrlContent", getUrlContent);
	}

	/** Floating control style: 0 long, 1 short, 2 very short. */
	public static int getPopReadControlType() {
		return prefs().getInt("popReadControlType", 0);
	}

	public static void setPopReadControlType(int type) {
		prefs().putInt("popReadControlType", type);
	}

	/** Floating control opacity in percent, 30 to 100. */
	public static int getPopControlAlpha() {
		return prefs().getInt("popControlAlpha", 100);
	}

	public static void setPopControlAlpha(int alpha) {
		prefs().putInt("popControlAlpha", alpha);
	}

	/** Reading speed on the seek bar, 20 = normal. */
	public static int getSpeakSpeed() {
		return prefs().getInt("speakSpeed", 20);
	}

	public static void setSpeakSpeed(int speed) {
		prefs().putInt("speakSpeed", speed);
	}

	/** The speech engine in use: 0 a platform engine, 1 the iflytek SDK engine, 5 the Ali engine. */
	public static int getTtsType() {
		return prefs().getInt("ttsType", 0);
	}

	public static void setTtsType(int type) {
		prefs().putInt("ttsType", type);
	}

	/** Package of the chosen platform engine, "" for the system default. */
	public static String getSystemTtsEngine() {
		return prefs().getString("systemTtsEngine", "");
	}

	public static void setSystemTtsEngine(String engine) {
		prefs().putString("systemTtsEngine", engine);
	}

	/** The background music file; by default the bundled one, written out by ActivityMainTab. */
	public static String getBgMusicPath() {
		return prefs().getString("bgMusicPath", MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE)
				+ File.separator + "gaoshanliushui.mp3");
	}

	public static void setBgMusicPath(String path) {
		prefs().putString("bgMusicPath", path);
	}

	/** Where ActivityMainTab writes the reader's default background picture. */
	public static String getDefaultReaderBgImagePath() {
		return MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + File.separator + "default_read_bg.jpg";
	}

	/** The version code the app was first installed with, 0 until MyApp stores it. */
	public static int getInstallVersion() {
		return prefs().getInt("installVersion", 0);
	}

	public static void setInstallVersion(int versionCode) {
		prefs().putInt("installVersion", versionCode);
	}

	// ---------------------------------------------------------------- auto-buy of audio chapters

	/** The audio books whose paid chapters are bought without asking (pref "autoBuyAudio"). */
	private static JSONArray autoBuyArray() {
		try {
			return new JSONArray(prefs().getString("autoBuyAudio", "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static boolean isAutoBuyAudio(int bookId) {
		JSONArray array = autoBuyArray();
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optInt("id") == bookId) {
				return true;
			}
		}
		return false;
	}

	public static void setAutoBuyAudio(ModelAudioBook book, boolean autoBuy) {
		JSONArray array = autoBuyArray();
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optInt("id") != book.getId()) {
				result.put(array.optJSONObject(i));
			}
		}
		if (autoBuy) {
			try {
				result.put(new JSONObject().put("id", book.getId()).put("name", book.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		prefs().putString("autoBuyAudio", result.toString());
	}

	/** The auto-buy audio books as shelf books (id and name), for the list where it is turned off. */
	public static List<ModelBook> getAutoBuyAudioBooks() {
		List<ModelBook> books = new ArrayList<ModelBook>();
		JSONArray array = autoBuyArray();
		for (int i = 0; i < array.length(); i++) {
			ModelAudioBook audioBook = new ModelAudioBook();
			audioBook.setId(array.optJSONObject(i).optInt("id"));
			audioBook.setName(array.optJSONObject(i).optString("name", null));
			books.add(new ModelBook(audioBook));
		}
		return books;
	}

	// ---------------------------------------------------------------- download links

	/** Where the 讯飞语记 engine is downloaded from: online config "yuJiUrl", else the server. */
	public static String getYuJiUrl() {
		return configUrl("yuJiUrl", "/download/com.iflytek.vflynote.apk");
	}

	/** Where the Google speech engine is downloaded from: online config "googleTtsUrl", else the server. */
	public static String getGoogleTtsUrl() {
		return configUrl("googleTtsUrl", "/download/com.google.android.tts.apk");
	}

	private static String configUrl(String key, String path) {
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance, key);
		return url != null && url.length() > 0 ? url : ConstantsUtil.URL_BASE + path;
	}

	// ---------------------------------------------------------------- lists

	/** Puts the channel's books that are already on the shelf after the others. */
	public static void resortBooks(ModelRecommendChannel channel) {
		if (channel.getBooks() == null) {
			return;
		}
		List<ModelBook> onShelf = new ArrayList<ModelBook>();
		List<ModelBook> others = new ArrayList<ModelBook>();
		for (ModelBook book : channel.getBooks()) {
			if (BookDao.getInstance().isExist(book.getBookId())) {
				onShelf.add(book);
			} else {
				others.add(book);
			}
		}
		channel.getBooks().clear();
		channel.getBooks().addAll(others);
		channel.getBooks().addAll(onShelf);
	}

	/** Puts the channel's audio books that the user has already listened to after the others. */
	public static void resortAudioBooks(ModelAudioRecommendChannel channel) {
		if (channel.getBooks() == null) {
			return;
		}
		List<ModelAudioBook> heard = new ArrayList<ModelAudioBook>();
		List<ModelAudioBook> others = new ArrayList<ModelAudioBook>();
		for (ModelAudioBook book : channel.getBooks()) {
			if (PlayHistoryDao.getInstance().getHistory(book.getId()) != null) {
				heard.add(book);
			} else {
				others.add(book);
			}
		}
		channel.getBooks().clear();
		channel.getBooks().addAll(others);
		channel.getBooks().addAll(heard);
	}

	/**
	 * Carries the shelf of an earlier version of the app over to the current store. Every shelf of
	 * this build already lives in BookDao, so there is nothing to move.
	 */
	public static void moveBookShelf() {
	}

	/** A small badge after a user's name: "V" for a VIP, "签" for a signed author, else none. */
	public static void setUserFlagView(int signed, boolean vip, ImageView ivFlag) {
		if (!vip && signed != 1) {
			ivFlag.setVisibility(View.GONE);
			return;
		}
		int size = 40;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(vip ? Color.parseColor("#FFA000") : Color.parseColor("#2196F3"));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(26);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(vip ? "V" : "签", size / 2f, size / 2f + 9, paint);
		ivFlag.setImageBitmap(bitmap);
		ivFlag.setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------------------------- audio books

	/** Opens the audio player screen for what AudioPlayerManager holds. */
	public static void gotoAudioPlayer(Activity activity) {
		activity.startActivity(new Intent(activity, ActivityBookPlayer.class));
	}

	/**
	 * Plays an audio book: the player screen alone when it already holds this book; else from the
	 * chapter and position of the book's play history (the first chapter at 0 without one), with
	 * the chapter list fetched first when none is stored.
	 */
	public static void playAudioBook(final ModelAudioBook book, final ActivityFrame activity) {
		ModelAudioBook playing = AudioPlayerManager.getInstance().getBook();
		if (playing != null && playing.getId() == book.getId()) {
			gotoAudioPlayer(activity);
			return;
		}
		List<ModelAudioChapter> chapters = AudioBookChapterManager.getInstance().getBookChapterDao(book.getId()).getBookChapters();
		if (chapters != null && chapters.size() > 0) {
			startPlayFromHistory(book, chapters, activity);
			return;
		}
		activity.showProgressDialog("正在获取目录...", null);
		HttpGetAudioChapterList.runTask(0, 10000, book.getId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
			@Override
			public void responseSuccess(List<ModelAudioChapter> result) {
			}

			@Override
			public void responseSuccess(List<ModelAudioChapter> result, HttpRequestBaseTask<List<ModelAudioChapter>> task) {
				if (activity.isFinishing()) {
					return;
				}
				activity.dismissProgressDialog();
				if (result == null || result.size() == 0) {
					MethodsUtil.showToast("此作品没有目录");
					return;
				}
				startPlayFromHistory(book, result, activity);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (activity.isFinishing()) {
					return;
				}
				activity.dismissProgressDialog();
				MethodsUtil.showToast("获取目录失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (activity.isFinishing()) {
					return;
				}
				activity.dismissProgressDialog();
				MethodsUtil.showToast("获取目录失败,请检查网络");
			}
		});
	}

	private static void startPlayFromHistory(ModelAudioBook book, List<ModelAudioChapter> chapters, Activity activity) {
		ModelAudioChapter chapter = chapters.get(0);
		long startPos = 0L;
		ModelPlayHistory history = PlayHistoryDao.getInstance().getHistory(book.getId());
		if (history != null) {
			for (ModelAudioChapter c : chapters) {
				if (c.getId() == history.getLastPlayChapterId()) {
					chapter = c;
					startPos = history.getLastPlayPos();
					break;
				}
			}
		}
		AudioPlayerManager.getInstance().startPlay(book, chapter, chapters, AudioPlayerManager.PlayType.BOOK, startPos);
		gotoAudioPlayer(activity);
	}

	// ---------------------------------------------------------------- other screens

	/** Fetches a novel by id and opens its detail screen. */
	public static void requestBookInfo(final ActivityFrame activity, int bookId) {
		activity.showProgressDialog("正在获取数据...", null);
		HttpGetNovelDetailById.runTask(bookId, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
			@Override
			public void responseSuccess(ModelBook book) {
				if (activity.isFinishing()) {
					return;
				}
				activity.dismissProgressDialog();
				Intent intent = new Intent(activity, ActivityBookDetail.class);
				intent.putExtra(ActivityBookDetail.BOOK, book);
				activity.startActivity(intent);
			}

			@Override
			public void responseSuccess(ModelBook book, HttpRequestBaseTask<ModelBook> task) {
				responseSuccess(book);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (activity.isFinishing()) {
					return;
				}
				activity.dismissProgressDialog();
				MethodsUtil.showToast("" + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (activity.isFinishing()) {
					return;
				}
				activity.dismissProgressDialog();
				MethodsUtil.showToast("获取数据失败,请检查网络");
			}
		});
	}

	/** Opens a user's home page, which loads the user's data by id. */
	public static void requestPlayerInfo(ActivityFrame activity, int userId) {
		ModelPlayer player = new ModelPlayer();
		player.setId(userId);
		Intent intent = new Intent(activity, ActivityPlayerHomePage.class);
		intent.putExtra("player", player);
		activity.startActivity(intent);
	}

	/**
	 * Opens the 会员中心 (ActivityVipCenterWx, the end dates of all three memberships) from any other
	 * screen; from the 会员中心 itself it opens the purchase page for vipType 1 特权会员 (removes ads,
	 * bound to this device), 2 读书会员 or 3 听书会员 (bound to the account, so they need a signed-in
	 * user).
	 */
	public static void gotoVipCenter(Activity activity, int vipType) {
		if (!(activity instanceof ActivityVipCenterWx)) {
			activity.startActivity(new Intent(activity, ActivityVipCenterWx.class));
			return;
		}
		if (vipType != 1 && !isBindAccount()) {
			AccountManager.promptLogin(activity);
			return;
		}
		Intent intent = new Intent(activity, ActivityPVipCenterWx.class);
		intent.putExtra("vipType", vipType);
		activity.startActivity(intent);
	}

	/**
	 * Buying coins: a signed-in user is offered the recharge page of the server, after which the
	 * coin count is fetched again (GlobalManager.isJumpToPay).
	 */
	public static void showBuyCoinDialog(final ActivityFrame activity) {
		final ModelUserInfo user = AccountManager.getInstance().getUserInfo();
		if (user == null) {
			AccountManager.promptLogin(activity);
			return;
		}
		DialogUtil.showTwoButtonDialog(activity, "购买阅币",
				"阅币可用于购买付费章节和有声书。\n当前阅币: " + user.getCoinStr(), "去充值",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ModelWeb web = new ModelWeb();
						web.setTitle("购买阅币");
						web.setUrl(ConstantsUtil.URL_BASE_READER + "/pages/buyCoin.html?openId=" + Uri.encode(user.getOpenId()));
						GlobalManager.getInstance().setJumpToPay(true);
						Intent intent = new Intent(activity, ActivityWeb.class);
						intent.putExtra("web", web);
						activity.startActivity(intent);
					}
				}, "取消", null, true);
	}

	/** Opens the video guide: in the app's web screen when inApp, else in the browser. */
	public static void gotoVideoGuide(Activity activity, boolean inApp) {
		if (inApp) {
			ModelWeb web = new ModelWeb();
			web.setTitle("视频教程");
			web.setUrl(MethodsUtil.getVideoOpUrl());
			Intent intent = new Intent(activity, ActivityWeb.class);
			intent.putExtra("web", web);
			activity.startActivity(intent);
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MethodsUtil.getVideoOpUrl())));
		} catch (Exception e) {
			MethodsUtil.showToast("手机上没有找到浏览器");
		}
	}

	/** The app store page of packageName. */
	public static void jumpToAppStore(Activity activity, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			MethodsUtil.showToast("手机上没有找到应用商店");
		}
	}

	/**
	 * Installs the APK at path. From Android 8 on, an app that may not install packages first sends
	 * the user to that setting (request code 8873249; the path is kept in the activity's intent and
	 * in the pref "apkLocalPath", and ActivityFrame installs on return).
	 */
	public static void installApp(Context context, String path) {
		if (path == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()
				&& context instanceof Activity) {
			Activity activity = (Activity) context;
			PreferencesUtil.getInstance(context).putString("apkLocalPath", path);
			activity.getIntent().putExtra("apkLocalPath", path);
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
					Uri.parse("package:" + context.getPackageName()));
			activity.startActivityForResult(intent, ActivityFrame.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			MethodsUtil.showToast("没有找到安装程序");
		}
	}

	/**
	 * Returns true when every permission in the list is granted already. Otherwise it explains the
	 * missing ones and, when the user goes on, asks for them with requestCode (the answer reaches
	 * the activity's onRequestPermissionsResult), and returns false. From Android 10 on the storage
	 * write permission is not needed (an app writes its own files), so it counts as granted;
	 * before Android 6 every permission is granted at install.
	 */
	public static boolean showPermissionPromptDialog(final Activity activity, List<ModelPermission> permissions, final int requestCode) {
		if (Build.VERSION.SDK_INT < 23) {
			return true; // granted at install
		}
		final List<String> missing = new ArrayList<String>();
		StringBuilder prompt = new StringBuilder();
		for (ModelPermission p : permissions) {
			if (Build.VERSION.SDK_INT >= 29 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p.getPermission())) {
				continue;
			}
			if (activity.checkSelfPermission(p.getPermission()) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p.getPermission());
				prompt.append("\n").append(p.getTitle()).append(": ").append(p.getPrompt());
			}
		}
		if (missing.isEmpty()) {
			return true;
		}
		DialogUtil.showTwoButtonDialog(activity, "权限申请", "需要以下权限:" + prompt, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
					}
				}, "取消", null, true);
		return false;
	}

	private static boolean sBanNetworkPrompted;

	/**
	 * Reading web links in the background needs background data. When the system restricts it for
	 * this app (Data Saver), the user is asked once per run to lift the restriction.
	 */
	public static void checkBanNetwork() {
		if (Build.VERSION.SDK_INT < 24 || sBanNetworkPrompted) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) MyApp.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null || cm.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
			return;
		}
		final ActivityFrame activity = getTopActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		sBanNetworkPrompted = true;
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("检测到本应用的后台网络被限制,切换到其他应用后可能无法加载网页内容进行朗读,是否去设置允许后台使用网络?")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
									Uri.parse("package:" + activity.getPackageName())));
						} catch (Exception e) {
							MethodsUtil.showToast("请在系统设置中允许本应用后台使用网络");
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
