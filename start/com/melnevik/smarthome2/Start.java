package com.melnevik.smarthome2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevik.config.Constant;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;
import com.sun.net.httpserver.HttpServer;

import ipcserver.IpcInfoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, Robolectric (the app has no launcher screen): starts the IPC info
 * replacement server on port 8080, points the app at this machine (Constant.SERVER_ADDR), lets
 * MyAppContext log in with a saved account of the stand-in server's data, opens the screen named
 * by -Dscreen (AuthorizationActivity when none) and prints what it shows. Run:
 * mvn -B -q test -Dtest=Start [-Dscreen=...] [-Duser=alice -Dpassword=alice123] [-Ddevicelayout=4 -Ddeviceid=3]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		HttpServer ipcServer = IpcInfoServer.start(8080, "stubs/ipc-cameras.txt");
		Constant.SERVER_ADDR = System.getProperty("server", "127.0.0.1");
		MyAppContext app = MyAppContext.getInstance();
		app.getSharedPreferences(Constant.LOGIN_SET, 0).edit().putString(Constant.USERNAME, System.getProperty("user", "alice"))
				.putString(Constant.PASSWORD, System.getProperty("password", "alice123")).commit();
		System.out.println("logged in: " + MyAppContext.isConnectedToServer(true) + ", user " + app.getLoginUserId());
		String screen = System.getProperty("screen", "AuthorizationActivity");
		Class<? extends Activity> cls = Class.forName("com.melnevik.smarthome2." + screen).asSubclass(Activity.class);
		Intent intent = new Intent(app, cls);
		if (cls == FitDeviceTypeActivity.class) {
			intent.putExtra("devicetype", 1).putExtra("devicelayout", Integer.getInteger("devicelayout", 4))
					.putExtra("deviceid", Integer.getInteger("deviceid", 3)).putExtra("devicename", "Lights");
		} else if (cls == ControllerTVActivity.class) {
			DeviceSensor tv = new DeviceSensor();
			tv.name = "TV";
			tv.index = Integer.getInteger("deviceid", 9);
			intent.putExtra("device", tv);
		}
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("screen " + screen + ":");
		print(activity.findViewById(android.R.id.content), "  ");
		System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
		ipcServer.stop(0);
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
