package com.melnevik.smart.data;

/**
 * One IP camera as SqlCameraAccouts stores it: the password is kept in plain text here and
 * encrypted only in the database.
 */
public class CameraAccount {
	public int camera_id;
	public String camera_name;
	public int p2p_type;
	public String p2p_uid;
	public String password;
	public String screenshoot_fileName;
	public int online;
	public int lastStreamTyp;
}
