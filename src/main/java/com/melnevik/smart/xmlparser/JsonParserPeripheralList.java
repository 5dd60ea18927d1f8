package com.melnevik.smart.xmlparser;

import org.json.JSONObject;

/**
 * Command texts for a hub's peripherals, and the status read from its answer.
 */
public class JsonParserPeripheralList {
	public static String buildControlDevice(int cmd, int deviceId, int subIdx, int action) {
		try {
			return new JSONObject().put("cmd", cmd).put("deviceId", deviceId).put("subIdx", subIdx)
					.put("action", action).toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String buildGetDeviceStatus(int cmd, int deviceId) {
		try {
			return new JSONObject().put("cmd", cmd).put("deviceId", deviceId).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** The status of all outputs in the answer, 0 when it has none. */
	public static int getDeviceStatus(String answer) {
		try {
			return new JSONObject(answer).optInt("status");
		} catch (Exception e) {
			return 0;
		}
	}
}
