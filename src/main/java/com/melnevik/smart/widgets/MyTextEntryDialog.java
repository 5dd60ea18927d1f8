/*
 * Dialog with an EditText that starts with the given text; OK passes the construction-time flag
 * and the current text to the listener, and cancel only closes.
 */
package com.melnevik.smart.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.melnevik.smarthome2.R;

/**
 * An edit box dialog holding a text; OK hands the entered text and the dialog's flag to the
 * listener.
 */
public class MyTextEntryDialog {
	private final AlertDialog dialog;
	/**
	 * Read when OK is pressed, so it can be set any time before then; if none is set, OK only
	 * closes.
	 */
	private IOnTextSetListener listener;

	public interface IOnTextSetListener {
		void onTextSet(int flagOfText, String text);
	}

	/**
	 * flag is handed back unchanged to the listener together with the text.
	 */
	public MyTextEntryDialog(Context context, final int flag, String title, String text) {
		final EditText edit = new EditText(context);
		edit.setText(text);
		dialog = new AlertDialog.Builder(context).setTitle(title).setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onTextSet(flag, edit.getText().toString());
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}

	public void setOnTextSetListener(IOnTextSetListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
