/*
 * Builds a CameraAccount from a JSON object string, filling only camera_id, p2p_type and p2p_uid.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.CameraAccount;

import org.json.JSONObject;

public class JsonParserHttpData {
	public static CameraAccount getCameraAccount(String jsonStr) throws Exception {
		CameraAccount cameraAccount = new CameraAccount();
		JSONObject json = new JSONObject(jsonStr);
		
		// A missing key or a value of the wrong type makes getInt or getString throw, so a partly
		// filled account is never returned.
		cameraAccount.camera_id = json.getInt("cameraId");
		cameraAccount.p2p_type = json.getInt("p2p_type");
		cameraAccount.p2p_uid = json.getString("p2p_uid");
		
		return cameraAccount;

	}
}
