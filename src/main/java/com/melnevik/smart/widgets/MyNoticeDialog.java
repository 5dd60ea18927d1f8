/*
 * Builds an AlertDialog from the values the setters store and reports button presses to one
 * listener. The setters must be called before show, because show reads the fields only then;
 * changes made after it take effect at the next show.
 */
package com.melnevik.smart.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melnevik.smarthome2.R;

/**
 * A notice with a title, a text and an OK and a cancel button (or OK alone), reporting the
 * button pressed to its IOnResultListener.
 */
public class MyNoticeDialog {
	private final Context context;
	private String title;
	private String content;
	private String okText;
	private String cancelText;
	private boolean onlyOkButton = false;
	private IOnResultListener listener;
	private AlertDialog dialog;

	public interface IOnResultListener {
		void onOkClicked();

		void onCancelClicked();

		void onMiddleClicked();
	}

	public MyNoticeDialog(Context context) {
		this.context = context;
		// Default labels from resources, which setButtonText replaces.
		okText = context.getString(R.string.ok);
		cancelText = context.getString(R.string.cancel);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setButtonText(String ok, String cancel) {
		okText = ok;
		cancelText = cancel;
	}

	/**
	 * Cannot be undone: every later show also leaves out the cancel button.
	 */
	public void setOnlyOkButton() {
		onlyOkButton = true;
	}

	public void setOnResultGet(IOnResultListener listener) {
		this.listener = listener;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The listener is read at click time, so one set after show still gets the
						// press.
						if (listener != null) {
							listener.onOkClicked();
						}
					}
				});
		if (!onlyOkButton) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (listener != null) {
						listener.onCancelClicked();
					}
				}
			});
		}
		// Each show builds a new dialog, and dismiss closes only the latest one.
		dialog = builder.create();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
