/*
 * Plain message dialogs with one, two or three buttons. A null listener just closes the dialog;
 * cancelable says whether back or a touch outside closes it too.
 */
package com.renlavex.readernovel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Each method builds and shows its dialog in one call and returns nothing, so the caller keeps no
 * handle to close it; it closes only by a button or, when cancelable, by back or an outside touch.
 */
public class DialogUtil {

	public static void showOneButtonDialog(Context context, String title, String message, String button,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).setCancelable(cancelable).show();
	}

	/**
	 * button1 is the positive button and button2 the negative one; BusinessUtil passes a null
	 * listener for its "取消" button, so that button only closes the dialog.
	 */
	public static void showTwoButtonDialog(Context context, String title, String message,
			String button1, DialogInterface.OnClickListener listener1,
			String button2, DialogInterface.OnClickListener listener2, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button1, listener1).setNegativeButton(button2, listener2)
				.setCancelable(cancelable).show();
	}

	public static void showThreeButtonDialog(Context context, String title, String message,
			String button1, DialogInterface.OnClickListener listener1,
			String button2, DialogInterface.OnClickListener listener2,
			String button3, DialogInterface.OnClickListener listener3, boolean cancelable) {
		// button2 takes the neutral slot and button3 the negative one, so each button's role, not
		// the order of the arguments, sets where it appears.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button1, listener1).setNeutralButton(button2, listener2)
				.setNegativeButton(button3, listener3).setCancelable(cancelable).show();
	}
}
