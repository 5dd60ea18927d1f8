/*
 * Wraps an AlertDialog that holds a bare ListView and sends item taps and long presses to
 * CallbackUtil, so the screen that opens it must set its callback there first.
 */
package com.melnevik.smart.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnevik.smart.utils.CallbackUtil;

/**
 * A list dialog: setAdapter shows the list; a tap on item i goes to CallbackUtil's
 * doPressMethod(i), a long press to doLongPressMethod(i).
 */
public class MyAlertDialog {
	private final AlertDialog dialog;
	private final ListView listView;

	public MyAlertDialog(Context context) {
		listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CallbackUtil.getInstance().doCallback(position, false);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				CallbackUtil.getInstance().doCallback(position, true);
				// Returning true consumes the long press, so no normal tap follows it.
				return true;
			}
		});
		dialog = new AlertDialog.Builder(context).setView(listView).create();
	}

	/**
	 * Setting the adapter also shows the dialog; no other method shows it.
	 */
	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
