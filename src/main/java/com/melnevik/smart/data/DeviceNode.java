package com.melnevik.smart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One hub of the logged-in user, with the user's admin flag for it and its family members.
 */
public class DeviceNode {
	private final String guid;
	private String deviceName;
	private final boolean admin;
	private List<String> familyMembers = new ArrayList<String>();

	public DeviceNode(String guid, String deviceName, boolean admin) {
		this.guid = guid;
		this.deviceName = deviceName;
		this.admin = admin;
	}

	public String getGUID() {
		return guid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isAdmin() {
		return admin;
	}

	public List<String> getFamilyMembers() {
		return familyMembers;
	}

	public void setFamilyMembers(List<String> familyMembers) {
		this.familyMembers = familyMembers;
	}
}
