package com.tutk.IOTC;

import com.melnevik.OpenGL.GLFrameRenderer;
import com.melnevik.OpenGL.GLFrameSurface;

/**
 * STAND-IN, not the real thing: replaces the P2P camera client. It reaches no camera and streams
 * no video; restart only reports a result from its input: 2 (timeout) for an empty UID, 1 (bad
 * password) for an empty password, else 0 (connected).
 */
public class AVClient {
	private String password;
	private IOnStatusChangedListener listener;

	public interface IOnStatusChangedListener {
		void onResult(int result);

		void onException();

		void onStreamFinished();
	}

	public void setUserAccount(String user, String password) {
		this.password = password;
	}

	public void InitiaSurfaceView(GLFrameSurface surface, GLFrameRenderer renderer) {
	}

	public void setOnStatusChangeListener(IOnStatusChangedListener listener) {
		this.listener = listener;
	}

	public void restart(String uid, int streamType, boolean audio) {
		int result = uid == null || uid.isEmpty() ? 2 : password == null || password.isEmpty() ? 1 : 0;
		if (listener != null) {
			listener.onResult(result);
		}
	}

	public void stopIpcamVideo() {
	}

	public void stopIpcamAudio() {
	}

	public void stop() {
	}
}
