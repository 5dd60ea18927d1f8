/*
 * Holds app-wide settings as static fields: the server host and port, a crash-report URL built
 * from the host, storage directories for device lists, message files, thumbnails, alarm history
 * and recordings, and integer codes for app variant, feature set and phone type. All paths are
 * computed once, when the class is first loaded.
 */
package com.melnevik.config;

import android.os.Environment;

import com.melnevik.global.MyAppContext;

public class Constant {
	public static String SERVER_ADDR = "server.example";
	public static short SERVER_PORT = 6008;
	/**
	 * Built from SERVER_ADDR when the class loads, so a later change to SERVER_ADDR does not
	 * change this URL; with the defaults it ends in ":8080/report/".
	 */
	public static String REPORT_CRASH_URL = "http://" + SERVER_ADDR + ":8080/report/";
	/**
	 * MyAppContext.getInstance() must already return a context when this class first loads, or
	 * class initialization fails. Every path ends in a slash, so a file name can be appended
	 * directly.
	 */
	public static String DEVICELIST_FILEPATH = String.format("%s/", MyAppContext .getInstance().getFilesDir()
						.getAbsolutePath());
	/**
	 * Lies under the app's internal files directory, unlike the receive, thumbnail, alarm and
	 * record paths that follow, which use external storage.
	 */
	public static String IM_SEND_FILE_PATH = String.format("%s/tsvalarm/im/send/", MyAppContext .getInstance().getFilesDir()
								.getAbsolutePath());
	public static String IM_RECV_FILE_PATH = String.format("%s/smarthome/im/recv/", Environment .getExternalStorageDirectory()
								.getPath());
	
	public static String IM_SEND_FILE_THUMB_PATH = String.format("%s/smarthome/im/send/thumb/", Environment .getExternalStorageDirectory()
			.getPath());
	public static String IM_RECV_FILE_THUMB_PATH = String.format("%s/smarthome/im/recv/thumb/", Environment .getExternalStorageDirectory()
			.getPath());
	
	public static String HISTORY_ALARM_DATA_PATH = String.format("%s/smarthome/alarm/", Environment .getExternalStorageDirectory()
			.getPath());
	public static final String SAVE_VIDEO_MP4_PATH = String.format("%s/smarthome/record/", Environment .getExternalStorageDirectory()
			.getPath());
	public static final String IPC_UID = "YOUR_IPC_UID";
	/**
	 * Set to code 1 from AppType below.
	 */
	public final static int APP_TYPE = AppType.APP_G90B_OVERSEA;
	public static class APP_FUCN {
		public static final int M433_VERSION = 1;
		public static final int M433_WITH_CAMERA = 2;
		public static final int ZWAVE_WITH_CAMERA = 3;
	}
	/**
	 * Codes are not contiguous: 12 to 19 are unused, and 24 is declared after 30.
	 */
	public static class AppType {
		public static final int APP_G90B_OVERSEA = 1;
		public static final int APP_G90B_CHINA = 2;
		public static final int APP_SMARTHOME1_OVERSEA = 3;
		public static final int APP_SMARTHOME1_CHINA = 4;
		public static final int APP_SMARTHOME2_OVERSEA = 5;
		public static final int APP_SMARTHOME2_CHINA = 6;
		public static final int APP_G90BC_OVERSEA = 7;
		public static final int APP_G90BC_CHINA = 8;
		public static final int APP_G90B_PAKI_OVERSEA = 9;
		public static final int APP_G90B_PAKI_CHINA = 10;
		public static final int APP_G90B_BSM_OVERSEA = 11;
		public static final int APP_SMARTHOME1_ITALIA_DH = 20;
		public static final int APP_SMARTHOME1_DUTCH = 21;
		public static final int APP_SMARTHOME1_PORTUGAL = 22;
		public static final int APP_SMARTHOME1_SPANISH = 23;
		public static final int APP_SMARTHOME1_MYHOME = 30;
		public static final int APP_TSVHOME_XR = 24;
	}

	public final static int PHONE_TYPE_ANDROID_GETUI = 1;
	public final static int PHONE_TYPE_IPHONE = 2;
	public final static int PHONE_TYPE_ANDROID_GCM = 3;
	public final static int PHONE_TYPE_WINPHONE = 4;	

	public static final String LOGIN_SET = "iwt_login_set";// 保存的信息
	public static final String PASSWORD = "password";
	public static final String AUTOLOGIN = "autologin";// 是否自动登录
	public static final String USERNAME = "username";
	public static final String COMPANY_FLAG = "HZX";// 公司标示
}
