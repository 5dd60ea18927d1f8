package com.melnevik.smart.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per hub name, for the hub picker.
 */
public class MyAlertDialogAdapter extends ArrayAdapter<String> {
	public MyAlertDialogAdapter(Context context, List<String> deviceNames) {
		super(context, android.R.layout.simple_list_item_1, deviceNames);
	}
}
