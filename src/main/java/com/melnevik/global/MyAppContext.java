/*
 * Keeps the app-wide login session and hub list in the one Application object, which static
 * helpers reach through instance. onCreate stores the instance and a main-looper handler, then
 * logs in at once when an account name is saved. isConnectedToServer does the login, routes server
 * pushes to NotifyParser, and has loadDevices fill deviceNodes and make the first hub current.
 * Screens then read or switch the current hub, while refreshGroup and ModifyDeviceName call the
 * server on worker threads and report back through the user-list listeners or a Handler message.
 */
package com.melnevik.global;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.melnevik.config.Constant;
import com.melnevik.device.NotifyParser;
import com.melnevik.smart.data.DeviceNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tsvClient.pkg.clientJNI;

/**
 * The application: holds the login to the cloud server, the user's hubs (devices) with their
 * family members, and the current hub that the screens work on.
 */
public class MyAppContext extends Application {
	/**
	 * Set in onCreate; getInstance, makeToast and isConnectedToServer all read it, so they need
	 * onCreate to have run first.
	 */
	private static MyAppContext instance;
	private static Handler mainHandler;

	/**
	 * Session handle from TSV_C_Login; 0 means not logged in, and isConnectedToServer tests
	 * exactly that.
	 */
	public int hLoginId = 0;
	private String userId;
	private List<DeviceNode> deviceNodes = new ArrayList<DeviceNode>();
	private DeviceNode currentNode;
	/**
	 * Copy-on-write, so refreshGroup's worker thread can walk the list while screens add or remove
	 * listeners.
	 */
	private final List<IAPPUserListChangedListener> userListListeners = new CopyOnWriteArrayList<IAPPUserListChangedListener>();

	public interface IAPPUserListChangedListener {
		void onUserListChanged(String grpId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		// Only the user name key is checked; a missing password is sent as an empty string.
		if (getSharedPreferences(Constant.LOGIN_SET, MODE_PRIVATE).contains(Constant.USERNAME)) {
			isConnectedToServer(true);
		}
	}

	public static MyAppContext getInstance() {
		return instance;
	}

	public static void makeToast(int resId) {
		makeToast(instance.getString(resId));
	}

	public static void makeToast(final String text) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
			}
		};
		// A toast must be shown on the main thread: called there it shows at once, otherwise it is
		// posted to mainHandler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			mainHandler.post(show);
		}
	}

	/**
	 * True while logged in. With reconnect, logs in first when not, with the saved account, and
	 * loads the user's hubs; the first one becomes current.
	 */
	public static synchronized boolean isConnectedToServer(boolean reconnect) {
		MyAppContext app = instance;
		// The method is synchronized on the class, so concurrent callers wait and at most one
		// login runs; a later caller sees the handle the first one set.
		if (app.hLoginId == 0 && reconnect) {
			SharedPreferences sp = app.getSharedPreferences(Constant.LOGIN_SET, MODE_PRIVATE);
			String user = sp.getString(Constant.USERNAME, "");
			int handle = clientJNI.TSV_C_Login(Constant.SERVER_ADDR, Constant.SERVER_PORT, user,
					sp.getString(Constant.PASSWORD, ""));
			// A zero handle means the login failed; nothing is stored and false is returned, so
			// the next call with reconnect tries again.
			if (handle != 0) {
				clientJNI.TSV_C_SetPushListener(handle, new clientJNI.IPushListener() {
					@Override
					public void onPush(String text) {
						NotifyParser.GetInstance().parse(text);
					}
				});
				// hLoginId is set before loadDevices because loadDevices and loadFamilyMembers
				// pass it to the server calls.
				app.userId = user;
				app.hLoginId = handle;
				app.loadDevices();
			}
		}
		return app.hLoginId != 0;
	}

	private void loadDevices() {
		List<DeviceNode> nodes = new ArrayList<DeviceNode>();
		try {
			// A failure anywhere, such as bad JSON or a missing key, is only logged, and the hubs
			// parsed before it are kept: if the third entry lacks "admin", two hubs remain.
			JSONArray list = new JSONArray(clientJNI.TSV_C_GetDeviceList(hLoginId));
			for (int i = 0; i < list.length(); i++) {
				JSONObject d = list.getJSONObject(i);
				DeviceNode node = new DeviceNode(d.getString("guid"), d.getString("name"), d.getBoolean("admin"));
				loadFamilyMembers(node);
				nodes.add(node);
			}
		} catch (Exception e) {
			Log.i("MyAppContext", "device list failed: " + e);
		}
		// The list is replaced as a whole, so an empty or failed load leaves no current hub.
		deviceNodes = nodes;
		currentNode = nodes.isEmpty() ? null : nodes.get(0);
	}

	private void loadFamilyMembers(DeviceNode node) {
		String[] members = clientJNI.TSV_C_GetGroupMembers(hLoginId, node.getGUID());
		// On null the hub keeps its previous member list.
		if (members != null) {
			node.setFamilyMembers(new ArrayList<String>(Arrays.asList(members)));
		}
	}

	public String getLoginUserId() {
		return userId;
	}

	public DeviceNode getCurrentNode() {
		return currentNode;
	}

	public boolean setCurrentNode(String guid) {
		DeviceNode node = getNode(guid);
		if (node != null) {
			currentNode = node;
		}
		// An unknown guid leaves the current hub unchanged and returns false.
		return node != null;
	}

	private DeviceNode getNode(String guid) {
		for (DeviceNode node : deviceNodes) {
			if (node.getGUID().equals(guid)) {
				return node;
			}
		}
		return null;
	}

	public DeviceNode getNodeByIndex(int index) {
		// An out-of-range index gives null instead of throwing.
		return index >= 0 && index < deviceNodes.size() ? deviceNodes.get(index) : null;
	}

	/** The hubs' names, in the order of getNodeByIndex. */
	public List<String> getDeviceList() {
		List<String> names = new ArrayList<String>();
		for (DeviceNode node : deviceNodes) {
			names.add(node.getDeviceName());
		}
		return names;
	}

	public List<String> getCurFamilyMemberList() {
		// When a hub is current, this is the hub's own list rather than a copy.
		return currentNode == null ? new ArrayList<String>() : currentNode.getFamilyMembers();
	}

	public boolean isAdminOfCurrentDev() {
		return currentNode != null && currentNode.isAdmin();
	}

	public void addUserListChangedListener(IAPPUserListChangedListener listener) {
		userListListeners.add(listener);
	}

	public void removeUserListChangedListener(IAPPUserListChangedListener listener) {
		userListListeners.remove(listener);
	}

	/** Reloads a hub's family members from the server on a worker thread, then tells the listeners. */
	public void refreshGroup(final String guid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceNode node = getNode(guid);
				if (node != null) {
					loadFamilyMembers(node);
				}
				// Listeners run on the worker thread, and they also run when the guid is unknown;
				// a listener that touches views has to post to the main thread.
				for (IAPPUserListChangedListener listener : userListListeners) {
					listener.onUserListChanged(guid);
				}
			}
		}).start();
	}

	/** Renames a hub on the server on a worker thread; then handler gets message what. */
	public void ModifyDeviceName(final String guid, final String name, final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceNode node = getNode(guid);
				// The local name changes only when the server returns 0, but the message is sent
				// either way, so it does not by itself tell success from failure.
				if (node != null && clientJNI.TSV_C_ModifyDeviceName(hLoginId, guid, name) == 0) {
					node.setDeviceName(name);
				}
				handler.sendEmptyMessage(what);
			}
		}).start();
	}
}
