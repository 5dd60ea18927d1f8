package com.melnevik.smart.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.melnevik.smarthome2.R;

public class Utils {
	/** Shows a message in a dialog with an OK button. */
	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}
}
