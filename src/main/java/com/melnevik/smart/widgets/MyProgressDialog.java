/*
 * Progress spinner with a timeout: show schedules a check on the main looper after timeoutMs, and
 * dismiss removes it, so the listener fires only when the dialog is still open at the end of the
 * timeout.
 */
package com.melnevik.smart.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * A spinning progress dialog that calls its OnTimeOutListener when it is still showing once the
 * timeout has passed.
 */
public class MyProgressDialog extends Dialog {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long timeoutMs;
	private OnTimeOutListener timeOutListener;
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// The listener gets the dialog so that it can close it.
			if (isShowing() && timeOutListener != null) {
				timeOutListener.onTimeOut(MyProgressDialog.this);
			}
		}
	};

	public interface OnTimeOutListener {
		void onTimeOut(MyProgressDialog dialog);
	}

	/**
	 * Private: instances come from createProgressDialog, which also sets the timeout and the
	 * listener.
	 */
	private MyProgressDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
	}

	public static MyProgressDialog createProgressDialog(Context context, boolean cancelable, long timeoutMs,
			OnTimeOutListener listener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setCancelable(cancelable);
		dialog.timeoutMs = timeoutMs;
		dialog.timeOutListener = listener;
		return dialog;
	}

	@Override
	public void show() {
		super.show();
		// With a timeoutMs of 0, the check runs on the next pass of the main loop.
		handler.postDelayed(timeout, timeoutMs);
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(timeout);
		super.dismiss();
	}
}
