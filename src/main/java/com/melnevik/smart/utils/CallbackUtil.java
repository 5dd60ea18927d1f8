/*
 * Process-wide holder of one OnMethodCallback; MyAlertDialog calls doCallback on each tap, and the
 * tap goes to whichever screen set the callback last.
 */
package com.melnevik.smart.utils;

/**
 * Hands MyAlertDialog's item taps to the screen that opened it.
 */
public class CallbackUtil {
	private static final CallbackUtil instance = new CallbackUtil();
	private OnMethodCallback callback;

	public interface OnMethodCallback {
		void doPressMethod(int which);

		void doLongPressMethod(int which);
	}

	public static CallbackUtil getInstance() {
		return instance;
	}

	public void setOnMethodCallback(OnMethodCallback callback) {
		this.callback = callback;
	}

	public void doCallback(int which, boolean longPress) {
		// With no callback set, taps are ignored.
		if (callback == null) {
			return;
		}
		if (longPress) {
			callback.doLongPressMethod(which);
		} else {
			callback.doPressMethod(which);
		}
	}
}
