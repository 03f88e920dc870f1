/*
 * General helpers: toasts, screen metrics, time formats, network images (kept as .jpg files in
 * IMAGE_CACHE_DIR), the device id, files from other apps, sharing, keyboard, the exit dialog, a
 * spoken prompt and ad sorting.
 */
package com.renlavex.wxreader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renlavex.readernovel.manager.PlayerEngineManager;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.imageselect.ModelImageFolder;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelSort;
import com.renlavex.wxreader.tts.TtsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MethodsUtil {

	// ---------------------------------------------------------------- toasts

	/** A short toast; may be called from any thread. */
	public static void showToast(final String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(final String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	private static void showToast(final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(MyApp.mInstance, text, duration).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApp.mInstance, text, duration).show();
			}
		});
	}

	// ---------------------------------------------------------------- screen

	private static DisplayMetrics metrics() {
		return MyApp.mInstance.getResources().getDisplayMetrics();
	}

	/** Screen width in px. */
	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in px. */
	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/** px per dp. */
	public static float getScreenDensity() {
		return metrics().density;
	}

	/** The screen's dots per inch (DisplayMetrics.densityDpi). */
	public static int getScreenDensityDpi() {
		return metrics().densityDpi;
	}

	/** Screen width in dp. */
	public static int getScreenWidthDpi() {
		return (int) (metrics().widthPixels / metrics().density);
	}

	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Keeps the view at most maxHeight px high: while its content wants more it gets exactly
	 * maxHeight, otherwise it wraps its content again.
	 */
	public static void setViewMaxHeight(final View view, final float maxHeight) {
		if (view == null) {
			return;
		}
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				if (lp == null) {
					return;
				}
				v.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int height = v.getMeasuredHeight() > maxHeight ? (int) maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
				if (lp.height != height) {
					lp.height = height;
					final View target = v;
					target.post(new Runnable() {
						@Override
						public void run() {
							target.requestLayout();
						}
					});
				}
			}
		});
	}

	public static void hideKeybord(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// ---------------------------------------------------------------- time

	public static String formatTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** A time in ms in the given pattern. */
	public static String formatTimeToString(long time, String pattern) {
		return formatTime(new Date(time), pattern);
	}

	/**
	 * A past time in ms, relative to now: "刚刚", "N分钟前", "N小时前", "N天前" (under 30 days), else
	 * "yyyy-MM-dd".
	 */
	public static String formatTimeToString(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (diff < 30 * 24 * 60 * 60 * 1000L) {
			return diff / (24 * 60 * 60 * 1000L) + "天前";
		}
		return formatTimeToString(time, "yyyy-MM-dd");
	}

	/** A duration in ms as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String formatSongTime(long ms) {
		long seconds = Math.max(0, ms / 1000);
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.CHINA, "%02d:%02d", m, s);
	}

	// ---------------------------------------------------------------- images

	private static final ExecutorService sImageExecutor = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> sImageCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each ImageView waits for, so a recycled row never gets an older row's image. */
	private static final Map<ImageView, String> sImageUrls = new WeakHashMap<ImageView, String>();

	/** A book cover; while it loads, and when there is no url, a plain cover with the name. */
	public static void setBookCoverImage(String name, String url, ImageView imageView) {
		String key = "name:" + name;
		Bitmap cover = sImageCache.get(key);
		if (cover == null) {
			cover = makeNameCover(name);
			sImageCache.put(key, cover);
		}
		imageView.setImageBitmap(cover);
		if (url == null || url.length() == 0) {
			sImageUrls.remove(imageView);
			return;
		}
		loadImage(url, imageView, 0, false);
	}

	/** A banner or cover image, decoded at about the given height in px. */
	public static void setImageViewImage(String url, ImageView imageView, int height) {
		loadImage(url, imageView, height, false);
	}

	/** An image cut to a circle (avatars, the playing cover). */
	public static void setImageViewImageRound(String url, ImageView imageView) {
		loadImage(url, imageView, 0, true);
	}

	private static void loadImage(final String url, final ImageView imageView, final int height, final boolean round) {
		if (url == null || url.length() == 0) {
			sImageUrls.remove(imageView);
			return;
		}
		sImageUrls.put(imageView, url);
		final String key = url + "|" + height + "|" + round;
		Bitmap cached = sImageCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		sImageExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = getImageFile(url);
					bitmap = decodeFile(file, height);
					if (bitmap != null && round) {
						bitmap = BitmapUtil.toRoundBitmap(bitmap);
					}
				} catch (Exception e) {
					LogUtil.writeLog("MethodsUtil", "image " + url + " failed: " + e);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							return;
						}
						sImageCache.put(key, result);
						if (url.equals(sImageUrls.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** The cached copy of the image at url, downloading it first when missing. */
	private static File getImageFile(String url) throws IOException {
		File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + md5(url) + ".jpg");
		if (file.exists() && file.length() > 0) {
			return file;
		}
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(FileUtil.readAll(in));
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot keep " + file);
		}
		return file;
	}

	/** Decodes the file, sampled down so that it stays at least height px high (0 = full size). */
	private static Bitmap decodeFile(File file, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			while (options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** A plain 3:4 cover showing the book name, up to four characters a line. */
	private static Bitmap makeNameCover(String name) {
		int w = 150;
		int h = 200;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#D9C8A9"));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#5A4632"));
		paint.setTextSize(26);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = name == null ? "" : name;
		int lines = Math.min(4, (text.length() + 3) / 4);
		float y = h / 2f - (lines - 1) * 17;
		for (int i = 0; i < lines; i++) {
			String line = text.substring(i * 4, Math.min(text.length(), i * 4 + 4));
			canvas.drawText(line, w / 2f, y + 9, paint);
			y += 34;
		}
		return bitmap;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}

	// ---------------------------------------------------------------- device, process, apps

	/**
	 * This device's id sent to the server: ANDROID_ID, or a random UUID when there is none, kept in
	 * the pref "deviceId" so that it never changes.
	 */
	public static String getDeviceID() {
		PreferencesUtil prefs = PreferencesUtil.getInstance(MyApp.mInstance);
		String id = prefs.getString("deviceId");
		if (id.length() > 0) {
			return id;
		}
		id = Settings.Secure.getString(MyApp.mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
		}
		prefs.putString("deviceId", id);
		return id;
	}

	/** The current process's name, or null if it cannot be read. */
	public static String getProcessName() {
		if (Build.VERSION.SDK_INT >= 28) {
			return Application.getProcessName();
		}
		try {
			InputStream in = new FileInputStream("/proc/self/cmdline");
			try {
				return new String(FileUtil.readAll(in), "UTF-8").trim().replace("\u0000", "");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean checkAppInstalled(String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			MyApp.mInstance.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getStackTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	// ---------------------------------------------------------------- files

	public static void createDir(String path) {
		new File(path).mkdirs();
	}

	/** Newest first. */
	public static void sortFileByTime(List<File> files) {
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : (d < 0 ? -1 : 0);
			}
		});
	}

	public static void sortImageFolderByName(List<ModelImageFolder> folders) {
		Collections.sort(folders, new Comparator<ModelImageFolder>() {
			@Override
			public int compare(ModelImageFolder a, ModelImageFolder b) {
				String na = a.getDisplayName() == null ? "" : a.getDisplayName();
				String nb = b.getDisplayName() == null ? "" : b.getDisplayName();
				return na.compareToIgnoreCase(nb);
			}
		});
	}

	/**
	 * Saves the text of a file handed over by another app (a content or file Uri) as a .txt under
	 * CACHE_BOOK_DIR and returns its path: a plain text file is copied as it is (the reader finds its
	 * charset), a .docx has its paragraphs taken out. fileName names the copy; null takes the
	 * file's own name. Returns null when the file cannot be read or is of another kind (PDF and
	 * old .doc need a document library this build does not carry).
	 */
	public static String saveUriContent(Uri uri, String fileName) {
		Context context = MyApp.mInstance;
		String name = fileName != null ? fileName : getDisplayName(context, uri);
		if (name == null || name.length() == 0) {
			name = "导入文本" + formatTime(new Date(), "(HH_mm_ss)");
		}
		String type = context.getContentResolver().getType(uri);
		String lower = name.toLowerCase(Locale.ROOT);
		boolean docx = lower.endsWith(".docx")
				|| "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(type);
		boolean text = lower.endsWith(".txt") || "text/plain".equals(type);
		if (!docx && !text) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		File dest = new File(ConstantsUtil.CACHE_BOOK_DIR + name.replace('/', '_') + ".txt");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			byte[] bytes;
			try {
				bytes = docx ? docxText(in).getBytes("UTF-8") : FileUtil.readAll(in);
			} finally {
				in.close();
			}
			dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return dest.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getDisplayName(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath()).getName();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getLastPathSegment();
	}

	/** The paragraphs of word/document.xml, one line each. */
	private static String docxText(InputStream in) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			if (!entry.getName().equals("word/document.xml")) {
				continue;
			}
			String xml = new String(FileUtil.readAll(zip), "UTF-8");
			String body = xml.replaceAll("</w:p>", "\n").replaceAll("<w:tab/>", "\t").replaceAll("<w:br/>", "\n")
					.replaceAll("<[^>]+>", "");
			return body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&apos;", "'").replace("&amp;", "&");
		}
		throw new IOException("not a docx file");
	}

	/** The file path behind a file or media Uri, or null when it has none. */
	public static String getPhotoPathFromContentUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Shares a text file through the app's FileProvider (<package>.fileprovider). */
	public static void shareTxtFile(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyApp.mInstance,
				MyApp.mInstance.getPackageName() + ".fileprovider", new File(path)));
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, "分享文件"));
	}

	// ---------------------------------------------------------------- app

	/** Asks whether to leave the app; yes finishes every screen. */
	public static void showExitConfirmDialog(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			activity = ActivityMainTab.mInstance;
		}
		if (activity == null) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("确定要退出" + MyApp.mInstance.getString(R.string.app_name) + "吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<Activity> all = new ArrayList<Activity>();
						all.addAll(GlobalManager.getInstance().getActivitys());
						all.addAll(BusinessUtil.fragmentActivitys);
						for (Activity a : all) {
							a.finish();
						}
						if (ActivityMainTab.mInstance != null) {
							ActivityMainTab.mInstance.finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The address of the video guide: online config "videoOpUrl", else the server's page. */
	public static String getVideoOpUrl() {
		String url = OnlineConfigManager.getConfigParams(MyApp.mInstance, "videoOpUrl");
		if (url != null && url.length() > 0) {
			return url;
		}
		return ConstantsUtil.URL_BASE + "/help/videoOp.html";
	}

	/** The prompt shown once reading has started. */
	public static String getStartSpeakPromptStr() {
		return "已开始朗读,可以切换到其他应用,朗读会在后台继续,通过悬浮控件或通知栏可暂停或停止";
	}

	/**
	 * Speaks one prompt with the current engine. stopReading first stops a book or text being read
	 * (as a manual stop); without it the prompt is skipped while one is being read.
	 */
	public static void speakSinglePrompt(String text, boolean stopReading) {
		boolean bookPlaying = PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING;
		boolean previewPlaying = NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING;
		if (!stopReading && (bookPlaying || previewPlaying)) {
			return;
		}
		if (bookPlaying) {
			PlayerEngineManager.getInstance().stopSpeak(true);
			PlayerEngineManager.getInstance().setManualStop(true);
		}
		if (previewPlaying) {
			NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
			NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
		}
		TtsManager.getInstance().getTts().speak(text, "singlePrompt");
	}

	// ---------------------------------------------------------------- ads

	/** Highest price first. */
	public static void sortAdByPrice(List<ModelSort> list) {
		Collections.sort(list, new Comparator<ModelSort>() {
			@Override
			public int compare(ModelSort a, ModelSort b) {
				return b.getPrice() - a.getPrice();
			}
		});
	}
}
