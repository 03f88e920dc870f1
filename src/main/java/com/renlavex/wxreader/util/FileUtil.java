/*
 * File helpers: write and read text files, copy a raw resource out, delete, and copy an exported
 * text into the public Download folder.
 */
package com.renlavex.wxreader.util;

import android.content.Context;
import android.os.Environment;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Writes content in the given charset, creating the parent folders; append adds to the end. */
	public static void writeToFile(String path, String content, boolean append, String charset) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(content.getBytes(charset));
		} finally {
			out.close();
		}
	}

	/** Same in UTF-8; a failure is only printed (used from the crash handler). */
	public static void writeToFile(String path, String content, boolean append) {
		try {
			writeToFile(path, content, append, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The whole file as UTF-8 text, or null if it does not exist or cannot be read. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return path != null && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	/** Copies the raw resource rawId to path, creating the parent folders. */
	public static void writeRawFileToSdcard(Context context, int rawId, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = context.getResources().openRawResource(rawId);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(readAll(in));
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the text file at path into Download/<app name>/ on the external storage, keeping its
	 * name (an older copy of the same name is replaced), and returns the copy's path.
	 */
	public static String writeTxtToPublicDir(String path) throws IOException {
		File src = new File(path);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				MyApp.mInstance.getString(R.string.app_name));
		dir.mkdirs();
		File dest = new File(dir, src.getName());
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest, false);
			try {
				out.write(readAll(in));
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return dest.getAbsolutePath();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
