/*
 * Lists cameras in single-choice rows and checks the row whose camera_id equals the id set through
 * setCurCameraId.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.melnevik.smart.data.CameraAccount;

import java.util.List;

/**
 * The stored cameras, one row each, with the camera linked to the device checked.
 */
public class CameraInfoItemAdapter extends ArrayAdapter<CameraAccount> {
	/**
	 * With the default 0, no row is checked unless a camera has id 0.
	 */
	private int curCameraId = 0;

	public CameraInfoItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_single_choice);
	}

	public void setData(List<CameraAccount> cameras) {
		clear();
		addAll(cameras);
	}

	public void setCurCameraId(int cameraId) {
		curCameraId = cameraId;
		// Redraws the rows so that getView moves the check mark.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates simple_list_item_single_choice, whose root is a
		// CheckedTextView, so this cast holds; the text is then overwritten.
		CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		CameraAccount camera = getItem(position);
		row.setText(camera.camera_name + " (" + camera.camera_id + ")");
		row.setChecked(camera.camera_id == curCameraId);
		return row;
	}
}
