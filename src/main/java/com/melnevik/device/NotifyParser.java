package com.melnevik.device;

import android.util.Log;

import org.json.JSONObject;

/**
 * Parses the server's push texts and hands each to the listener that it is for: "relay" pushes
 * carry a device's new relay status, "irkey" pushes the result of learning an IR key. A push
 * whose listener is not set is dropped.
 */
public class NotifyParser {
	private static final NotifyParser instance = new NotifyParser();
	private volatile IOnRelayStatusChanged relayStatusListener;
	private volatile IOnResgiterIrkey registerIrkeyListener;

	public interface IOnRelayStatusChanged {
		void onRelayStatusChanged(String deviceGuid, int nodeId, int roomId, int deviceId, String domain, int status);
	}

	public interface IOnResgiterIrkey {
		void onRegisterIrKey(String nodeID, int sId, int keyId, int registerOK);
	}

	public static NotifyParser GetInstance() {
		return instance;
	}

	public void setOnRelayStatusChangedListener(IOnRelayStatusChanged listener) {
		relayStatusListener = listener;
	}

	public void setOnRegisterIrkeyListener(IOnResgiterIrkey listener) {
		registerIrkeyListener = listener;
	}

	public void parse(String text) {
		IOnRelayStatusChanged relay = relayStatusListener;
		IOnResgiterIrkey irkey = registerIrkeyListener;
		try {
			JSONObject push = new JSONObject(text);
			String type = push.getString("notify");
			String guid = push.getString("guid");
			if ("relay".equals(type) && relay != null) {
				relay.onRelayStatusChanged(guid, push.optInt("nodeId"), push.optInt("roomId"),
						push.getInt("deviceId"), push.optString("domain"), push.getInt("status"));
			} else if ("irkey".equals(type) && irkey != null) {
				irkey.onRegisterIrKey(guid, push.getInt("sId"), push.getInt("keyId"), push.getInt("result"));
			}
		} catch (Exception e) {
			Log.i("NotifyParser", "bad push: " + text);
		}
	}
}
