/*
 * Finds views of a given class by walking a view tree depth-first.
 */
package com.melnevik.smart.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TsvUtil {
	/** Every view below group, at any depth, whose class name is className. */
	public static List<View> getViewAllControls(ViewGroup group, String className) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// The class name must match exactly, so subclasses are not found; a matching ViewGroup
			// is added and is still searched below.
			if (child.getClass().getName().equals(className)) {
				views.add(child);
			}
			if (child instanceof ViewGroup) {
				views.addAll(getViewAllControls((ViewGroup) child, className));
			}
		}
		return views;
	}
}
