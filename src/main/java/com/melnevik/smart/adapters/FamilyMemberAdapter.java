package com.melnevik.smart.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per family member (user ID) of a hub.
 */
public class FamilyMemberAdapter extends ArrayAdapter<String> {
	public FamilyMemberAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public void setData(List<String> members) {
		clear();
		addAll(members);
	}
}
