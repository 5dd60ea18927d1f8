package tsvClient.pkg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN, not the real thing: replaces the native client library and the cloud server behind
 * it, which relays commands to the user's hubs. It runs in this process and keeps its accounts,
 * hubs, members and relay states in memory, loaded from a small data file (stubs/server-data.json,
 * or the file named by the system property clientjni.data or by loadServerData). It answers a
 * login only for a server address on this machine. As the hub it applies control command 137 to
 * its outputs and pushes the new relay status, answers 224 with that status and 220, 221, 222
 * with 0; playRemoteKey plays the remote whose key a hub is learning.
 */
public class clientJNI {
	public static final int ERR_NOT_LOGGED_IN = -1;
	public static final int ERR_NO_DEVICE = -2;
	public static final int ERR_NO_USER = -3;
	public static final int ERR_BAD_COMMAND = -4;

	/** Receives the server's push texts for one login. */
	public interface IPushListener {
		void onPush(String text);
	}

	private static class Hub {
		String guid;
		String name;
		String admin;
		Set<String> members = new LinkedHashSet<String>();
		Map<Integer, Integer> status = new HashMap<Integer, Integer>();
		int[] learning;
	}

	private static Map<String, String> passwords;
	private static List<Hub> hubs;
	private static Map<Integer, String> sessions;
	private static Map<Integer, IPushListener> listeners;
	private static int nextHandle;
	private static final ThreadLocal<String> returnStr = new ThreadLocal<String>();

	/** (Re)starts the server with the accounts and hubs of a data file; all logins end. */
	public static synchronized void loadServerData(String path) {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
			passwords = new HashMap<String, String>();
			JSONObject users = data.getJSONObject("users");
			for (java.util.Iterator<String> it = users.keys(); it.hasNext();) {
				String user = it.next();
				passwords.put(user, users.getString(user));
			}
			hubs = new ArrayList<Hub>();
			JSONArray devices = data.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				Hub hub = new Hub();
				hub.guid = d.getString("guid");
				hub.name = d.getString("name");
				hub.admin = d.getString("admin");
				JSONArray members = d.getJSONArray("members");
				for (int j = 0; j < members.length(); j++) {
					hub.members.add(members.getString(j));
				}
				hubs.add(hub);
			}
			sessions = new HashMap<Integer, String>();
			listeners = new HashMap<Integer, IPushListener>();
			nextHandle = 1;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load server data " + path, e);
		}
	}

	private static void ensureLoaded() {
		if (hubs == null) {
			loadServerData(System.getProperty("clientjni.data", "stubs/server-data.json"));
		}
	}

	private static String user(int hLoginId) {
		ensureLoaded();
		return sessions.get(hLoginId);
	}

	/** The hub when the login's user is one of its members, else null. */
	private static Hub hub(int hLoginId, String guid) {
		String user = user(hLoginId);
		for (Hub hub : hubs) {
			if (hub.guid.equals(guid) && hub.members.contains(user)) {
				return hub;
			}
		}
		return null;
	}

	/** Returns the login handle, or 0 when the server can't be reached or the account is wrong. */
	public static synchronized int TSV_C_Login(String serverAddr, int port, String userId, String password) {
		ensureLoaded();
		boolean thisMachine = "localhost".equals(serverAddr) || serverAddr.startsWith("127.");
		if (!thisMachine || password == null || !password.equals(passwords.get(userId))) {
			return 0;
		}
		sessions.put(nextHandle, userId);
		return nextHandle++;
	}

	public static synchronized void TSV_C_SetPushListener(int hLoginId, IPushListener listener) {
		listeners.put(hLoginId, listener);
	}

	/** The login's hubs as a JSON array of {guid, name, admin}, or null when not logged in. */
	public static synchronized String TSV_C_GetDeviceList(int hLoginId) {
		String user = user(hLoginId);
		if (user == null) {
			return null;
		}
		JSONArray list = new JSONArray();
		try {
			for (Hub hub : hubs) {
				if (hub.members.contains(user)) {
					list.put(new JSONObject().put("guid", hub.guid).put("name", hub.name)
							.put("admin", user.equals(hub.admin)));
				}
			}
		} catch (Exception e) {
			return null;
		}
		return list.toString();
	}

	public static synchronized String[] TSV_C_GetGroupMembers(int hLoginId, String guid) {
		Hub hub = hub(hLoginId, guid);
		return hub == null ? null : hub.members.toArray(new String[0]);
	}

	public static synchronized int TSV_C_ModifyDeviceName(int hLoginId, String guid, String name) {
		Hub hub = hub(hLoginId, guid);
		if (hub == null) {
			return ERR_NO_DEVICE;
		}
		hub.name = name;
		return 0;
	}

	/** Makes userId a member of the hub: 0 when that user exists, else an error code. */
	public static synchronized int TSV_C_BindDeviceToUser(int hLoginId, String guid, String userId, int flag,
			int timeoutMs) {
		Hub hub = hub(hLoginId, guid);
		int code = hub == null ? ERR_NO_DEVICE : passwords.containsKey(userId) ? 0 : ERR_NO_USER;
		if (code == 0) {
			hub.members.add(userId);
		}
		returnStr.set(code == 0 ? "bound " + userId : code == ERR_NO_USER ? "no such user" : "no such device");
		return code;
	}

	public static String TSV_C_GetBindReturnStr() {
		return returnStr.get();
	}

	/** Sends a command text to a hub; its answer text is then read with TSV_C_GetSendCmdReturnStr. */
	public static synchronized int TSV_C_SendXmlCmd(int hLoginId, String guid, int cmd, String text, int timeoutMs) {
		returnStr.set(null);
		Hub hub = hub(hLoginId, guid);
		if (hub == null) {
			return user(hLoginId) == null ? ERR_NOT_LOGGED_IN : ERR_NO_DEVICE;
		}
		try {
			JSONObject c = cmd == 222 ? null : new JSONObject(text);
			switch (cmd) {
			case 137: {
				int deviceId = c.getInt("deviceId");
				int bit = 1 << c.getInt("subIdx");
				int status = status(hub, deviceId);
				status = c.getInt("action") != 0 ? status | bit : status & ~bit;
				hub.status.put(deviceId, status);
				push(hub, new JSONObject().put("notify", "relay").put("guid", hub.guid)
						.put("deviceId", deviceId).put("status", status));
				return 0;
			}
			case 224:
				returnStr.set(new JSONObject().put("status", status(hub, c.getInt("deviceId"))).toString());
				return 0;
			case 220:
				hub.learning = new int[] { c.getInt("deviceId"), c.getInt("keyId") };
				return 0;
			case 221:
				return 0;
			case 222:
				hub.learning = null;
				return 0;
			default:
				return ERR_BAD_COMMAND;
			}
		} catch (Exception e) {
			return ERR_BAD_COMMAND;
		}
	}

	public static String TSV_C_GetSendCmdReturnStr() {
		return returnStr.get();
	}

	/**
	 * Plays the remote at a hub: when it is learning a key, it pushes the learn result (1 when
	 * the key was caught, 0 when not) and stops learning. Returns false when it was not learning.
	 */
	public static synchronized boolean playRemoteKey(String guid, boolean caught) throws Exception {
		for (Hub hub : hubs) {
			if (hub.guid.equals(guid) && hub.learning != null) {
				push(hub, new JSONObject().put("notify", "irkey").put("guid", guid).put("sId", hub.learning[0])
						.put("keyId", hub.learning[1]).put("result", caught ? 1 : 0));
				hub.learning = null;
				return true;
			}
		}
		return false;
	}

	private static int status(Hub hub, int deviceId) {
		Integer status = hub.status.get(deviceId);
		return status == null ? 0 : status;
	}

	/** Pushes to every login whose user is a member of the hub. */
	private static void push(Hub hub, JSONObject text) {
		for (Map.Entry<Integer, IPushListener> e : listeners.entrySet()) {
			if (hub.members.contains(sessions.get(e.getKey()))) {
				e.getValue().onPush(text.toString());
			}
		}
	}
}
