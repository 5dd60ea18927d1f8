/*
 * Base for the Robolectric screen tests, with alice's login set up before each test. Before each
 * test it reloads clientJNI's in-memory server, saves alice's account and asserts that
 * MyAppContext can log in with it. Tests then drive screens on the main looper while the app's
 * worker threads call clientJNI. The helpers here let them wait on the looper, check toasts, pick
 * the network type and work the latest dialog.
 */
package com.melnevik.smarthome2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.melnevik.config.Constant;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.utils.TsvUtil;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tsvClient.pkg.clientJNI;

/** Starts each test with the stand-in server's data and alice logged in through MyAppContext. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	MyAppContext app;

	@Before
	public void logIn() {
		// Reloading resets sessions, hub members and relay states, so members added by one test
		// don't carry into the next, and handles restart at 1.
		clientJNI.loadServerData("stubs/server-data.json");
		app = MyAppContext.getInstance();
		// clientJNI accepts logins only to localhost or a 127. address.
		Constant.SERVER_ADDR = "127.0.0.1";
		// commit, not apply, so the account is written before the login below reads it.
		app.getSharedPreferences(Constant.LOGIN_SET, 0).edit().putString(Constant.USERNAME, "alice")
				.putString(Constant.PASSWORD, "alice123").commit();
		assertTrue(MyAppContext.isConnectedToServer(true));
	}

	/** Runs the main looper until cond holds, while worker threads do their part. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 500 rounds of 10 ms each, about 5 s.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test when the wait ran out.
		assertTrue(cond.getAsBoolean());
	}

	boolean toasted(int resId) {
		return ShadowToast.showedToast(app.getString(resId));
	}

	static void setWifi(boolean wifi) {
		ConnectivityManager cm = MyAppContext.getInstance().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The views of class cls in the latest dialog. */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> inDialog(Class<T> cls) {
		return (List<T>) TsvUtil.getViewAllControls((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				cls.getName());
	}

	static void clickOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
