/*
 * Handles a broadcast that carries a serialized app under the key "app" and opens the system
 * installer for its downloaded APK. The file is exposed through a FileProvider URI with read
 * access granted, so the installer can open it.
 */
package com.renlavex.wxreader.downloadapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.renlavex.wxreader.model.ModelApp;

import java.io.File;

public class InstallNotiClickReceiver extends BroadcastReceiver {

	public static final String APP = "app";

	@Override
	public void onReceive(Context context, Intent intent) {
		ModelApp app = (ModelApp) intent.getSerializableExtra(APP);
		String localPath = app.getLocalPath();
		// The authority is the package name plus ".fileprovider", which must match the provider
		// declared for this app, and localPath must lie under one of that provider's configured
		// roots.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(localPath));
		try {
			Intent install_intent = new Intent(Intent.ACTION_VIEW);
			install_intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is required because the context of a broadcast receiver is not an activity.
			install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install_intent);
		} catch (Exception e) {
		}
	}

}
