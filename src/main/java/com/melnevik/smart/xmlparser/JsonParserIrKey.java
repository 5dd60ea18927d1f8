package com.melnevik.smart.xmlparser;

import org.json.JSONObject;

/**
 * Command texts for learning and clearing the IR keys of a hub's peripheral.
 */
public class JsonParserIrKey {
	public static String buildLearnIrKey(int cmd, int deviceIndex, int keyIndex, int flag) {
		try {
			return new JSONObject().put("cmd", cmd).put("deviceId", deviceIndex).put("keyId", keyIndex)
					.put("flag", flag).toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String buildClearIrKey(int cmd, int deviceIndex, int keyIndex) {
		try {
			return new JSONObject().put("cmd", cmd).put("deviceId", deviceIndex).put("keyId", keyIndex).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
