/*
 * Drives FitDeviceTypeActivity, the relay-output screen, against clientJNI. The devicelayout extra
 * sets how many output buttons appear, and button taps send control command 137. After any 137 the
 * hub pushes relay status, which the screen shows on its buttons or, for layout 11, as a curtain
 * state text. Layouts 51 and 53 also query status on open. A camera linked to the device streams
 * on Wi-Fi, or shows its snapshot off Wi-Fi until tapped.
 */
package com.melnevik.smarthome2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tsvClient.pkg.clientJNI;

public class FitDeviceTypeActivityTest extends AppTestBase {
	ActivityController<FitDeviceTypeActivity> build(int layout, int deviceId) {
		Intent intent = new Intent(app, FitDeviceTypeActivity.class).putExtra("devicetype", 1)
				.putExtra("devicelayout", layout).putExtra("deviceid", deviceId).putExtra("devicename", "Lights");
		return Robolectric.buildActivity(FitDeviceTypeActivity.class, intent).setup();
	}

	FitDeviceTypeActivity open(int layout, int deviceId) {
		return build(layout, deviceId).get();
	}

	/** Another phone controls the hub: the hub pushes the new relay status to this one too. */
	int control(String guid, int deviceId, int subIdx, int action) {
		int code = clientJNI.TSV_C_SendXmlCmd(app.hLoginId, guid, 137,
				JsonParserPeripheralList.buildControlDevice(137, deviceId, subIdx, action), 5000);
		// Runs whatever the push queued on the main looper before the caller checks the buttons.
		shadowOf(Looper.getMainLooper()).idle();
		return code;
	}

	/**
	 * Button tags are output * 1000 + state, and the button matching the output's current state is
	 * drawn white. For example, with output 1 on, "1001" is white and "1000" isn't.
	 */
	static boolean shownOn(FitDeviceTypeActivity a, String tag) {
		return ((Button) a.findViewById(R.id.group_device_buttons).findViewWithTag(tag)).getCurrentTextColor() == Color.WHITE;
	}

	@Test
	public void layoutFollowsDeviceLayoutAndButtonsControlOutputs() throws Exception {
		// Pairs of layout and expected button count; 99 is not among the other layouts and still
		// gets 2.
		int[][] layoutButtons = { { 1, 2 }, { 2, 4 }, { 3, 6 }, { 4, 8 }, { 11, 3 }, { 51, 2 }, { 53, 8 }, { 99, 2 } };
		for (int[] lb : layoutButtons) {
			FitDeviceTypeActivity a = open(lb[0], 3);
			assertEquals(lb[1], a.buttons.size());
			assertEquals("Lights", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
			// Only the curtain layout, 11, has the status text.
			assertEquals(lb[0] == 11, a.findViewById(R.id.tv_status) != null);
		}
		FitDeviceTypeActivity a = open(4, 3);
		// Tag 2001 turns output 2 on, so the hub's status for device 3 becomes 4 (bit 2).
		a.findViewById(R.id.group_device_buttons).findViewWithTag("2001").performClick();
		waitFor(() -> shownOn(a, "2001") && toasted(R.string.control_ok));
		clientJNI.TSV_C_SendXmlCmd(app.hLoginId, "HUB-0001", 224, JsonParserPeripheralList.buildGetDeviceStatus(224, 3), 5000);
		assertEquals(4, JsonParserPeripheralList.getDeviceStatus(clientJNI.TSV_C_GetSendCmdReturnStr()));
		app.hLoginId = 0;
		a.findViewById(R.id.group_device_buttons).findViewWithTag("2000").performClick();
		waitFor(() -> toasted(R.string.fail));
	}

	@Test
	public void readWriteLayoutsAskStatusOnOpen() throws Exception {
		// Outputs 0 and 2 of device 5 are set before the screen opens, so only the screen's status
		// query can show them.
		control("HUB-0001", 5, 0, 1);
		control("HUB-0001", 5, 2, 1);
		FitDeviceTypeActivity a = open(53, 5);
		waitFor(() -> toasted(R.string.ok));
		assertTrue(shownOn(a, "1") && shownOn(a, "1000") && shownOn(a, "2001") && !shownOn(a, "0"));
		open(1, 5);
		assertFalse(toasted(R.string.fail));
		// Without a session, layout 51's open-time query fails.
		app.hLoginId = 0;
		open(51, 5);
		waitFor(() -> toasted(R.string.fail));
	}

	@Test
	public void relayPushesShowEachOutputAndCurtainState() {
		FitDeviceTypeActivity a = open(2, 3);
		// Device 3's status becomes 2: output 1 on, output 0 off.
		control("HUB-0001", 3, 1, 1);
		assertTrue(toasted(R.string.control_ok));
		assertTrue(shownOn(a, "1001") && shownOn(a, "0"));
		assertFalse(shownOn(a, "1000") || shownOn(a, "1"));
		// A push for another device, and one for the same id on another hub, must not change this
		// screen.
		control("HUB-0001", 4, 0, 1);
		control("HUB-0002", 3, 0, 1);
		assertTrue(shownOn(a, "0") && !shownOn(a, "1"));
		control("HUB-0001", 3, 0, 1);
		assertTrue(shownOn(a, "1") && shownOn(a, "1001"));
		FitDeviceTypeActivity curtain = open(11, 7);
		TextView status = curtain.findViewById(R.id.tv_status);
		// Each step is subIdx, action and expected text; the status goes 1, 3, 2, 0, 4 and reads
		// on, off, half open, off, on.
		int[][] steps = { { 0, 1, R.string.on }, { 1, 1, R.string.off }, { 0, 0, R.string.halfopen }, { 1, 0, R.string.off },
				{ 2, 1, R.string.on } };
		for (int[] s : steps) {
			control("HUB-0001", 7, s[0], s[1]);
			assertEquals(app.getString(s[2]), status.getText().toString());
		}
	}

	/**
	 * Saves a camera with the given P2P UID through SqlCameraAccouts and returns it, ready to link
	 * to a device.
	 */
	static CameraAccount camera(int id, String uid, String password) {
		CameraAccount c = AddCameraActivityTest.camera(id, "Cam " + id, password);
		c.p2p_uid = uid;
		c.screenshoot_fileName = "default_camera";
		new SqlCameraAccouts(null).insertCamera(c);
		return c;
	}

	@Test
	public void linkedCameraStreamsOnWifiAndConnectsOnTapOffWifi() throws Exception {
		camera(1001, "CAMA-001001-XKQWE", "pw");
		// AVClient answers 2 (timeout) for an empty UID and 1 (bad password) for an empty
		// password, so cameras 1001, 1002 and 2001 give connect_ok, timeout and wrong password.
		camera(1002, "", "pw");
		camera(2001, "CAMB-002001-ZXCVA", "");
		SqlLocalCameraLinkDevice link = new SqlLocalCameraLinkDevice();
		link.updateCameraId("HUB-0001", 3, 1001);
		link.updateCameraId("HUB-0001", 4, 1002);
		link.updateCameraId("HUB-0001", 5, 2001);
		setWifi(true);
		FitDeviceTypeActivity a = open(1, 3);
		waitFor(() -> toasted(R.string.connect_ok));
		assertEquals(View.GONE, a.findViewById(R.id.imv_camera_shoot).getVisibility());
		open(1, 4);
		waitFor(() -> toasted(R.string.timeout));
		open(1, 5);
		waitFor(() -> toasted(R.string.toast_wifi_wrong_password));
		// 4 is none of AVClient's results, and it shows connect_fail in a dialog.
		a.onResult(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.connect_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		setWifi(false);
		a = open(1, 3);
		// Off Wi-Fi the screen doesn't connect on open; it shows the default snapshot, and a tap
		// connects.
		assertTrue(toasted(R.string.currentnetworkisnotwifi));
		View shot = a.findViewById(R.id.imv_camera_shoot);
		assertEquals(View.VISIBLE, shot.getVisibility());
		assertEquals(R.drawable.defaultcamera, shadowOf(((android.widget.ImageView) shot).getDrawable()).getCreatedFromResId());
		// Clears earlier toasts so that the connect_ok checked below comes from this tap.
		ShadowToast.reset();
		shot.performClick();
		assertTrue(toasted(R.string.connecting));
		waitFor(() -> toasted(R.string.connect_ok));
	}

	@Test
	public void setCameraLinksPickedCameraForReopening() throws Exception {
		camera(1001, "CAMA-001001-XKQWE", "pw");
		camera(1002, "CAMA-001002-PLMNB", "pw");
		new SqlLocalCameraLinkDevice().updateCameraId("HUB-0001", 3, 1001);
		ActivityController<FitDeviceTypeActivity> screen = build(1, 3);
		FitDeviceTypeActivity a = screen.get();
		a.findViewById(R.id.tv_setcamera).performClick();
		ListView list = inDialog(ListView.class).get(0);
		// The linked camera, 1001, is first in the list and checked.
		assertTrue(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
		assertFalse(((CheckedTextView) list.getAdapter().getView(1, null, list)).isChecked());
		ShadowToast.reset();
		list.performItemClick(null, 1, 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> toasted(R.string.connect_ok));
		// The pick was saved as device 3's link, so a new screen loads camera 1002.
		assertEquals(1002, open(1, 3).mCameraAccount.camera_id);
		a.findViewById(R.id.tv_setcamera).performClick();
		inDialog(ListView.class).get(0).performItemClick(null, 0, 0);
		screen.pause().stop().destroy(); // closed while the switch waits to connect
		// Lets the pending connect finish after destroy before mavclient is checked.
		Thread.sleep(1500);
		synchronized (a) {
			assertNull(a.mavclient);
		}
	}
}
