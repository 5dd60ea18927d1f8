/*
 * Drives ControllerTVActivity, the remote-control screen for TV device 9 on HUB-0001, against
 * clientJNI. A key already learned, as recorded in mask and priv, sends a control command whose
 * effect is read back with command 224. An unlearned key starts learning, which ends when the
 * remote is played at the hub, and learned keys are saved in the local tPeripheral table. A linked
 * camera's snapshot shows on the screen, and a camera switched on from it must be gone once the
 * screen is destroyed.
 */
package com.melnevik.smarthome2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.melnevik.smart.sql.SqlOp;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tsvClient.pkg.clientJNI;

public class ControllerTVActivityTest extends AppTestBase {
	ControllerTVActivity a;
	ActivityController<ControllerTVActivity> screen;

	/**
	 * mask and priv give the keys already learned; open(0, "") starts with none.
	 */
	void open(int mask, String priv) {
		DeviceSensor tv = new DeviceSensor();
		tv.name = "TV";
		tv.index = 9;
		tv.mask = mask;
		tv.priv = priv;
		screen = Robolectric.buildActivity(ControllerTVActivity.class,
				new Intent(app, ControllerTVActivity.class).putExtra("device", tv)).setup();
		a = screen.get();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits for the hub's acknowledgement, plays the remote and waits for the result message. */
	void playRemote(boolean caught) throws Exception {
		waitFor(() -> app.getString(R.string.pleasetriggerirkey).equals(message()));
		// playRemoteKey returns false unless the hub got command 220 and is learning, so this
		// assert proves that the screen started learning.
		assertTrue(clientJNI.playRemoteKey("HUB-0001", caught));
		waitFor(() -> !app.getString(R.string.pleasetriggerirkey).equals(message()));
	}

	void learnByMenu(int keyResId) throws Exception {
		a.findViewById(keyResId).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		playRemote(true);
	}

	void clearByMenu(int keyResId, int maskAfter) throws Exception {
		a.findViewById(keyResId).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Waits for mask to drop the cleared key's bit.
		waitFor(() -> a.mDev.mask == maskAfter);
		assertTrue(toasted(R.string.ok));
	}

	String saved() {
		// Reads alice's saved row for device 9 as "mask:priv".
		Cursor c = app.openOrCreateDatabase(SqlOp.DATABASE_NAME, 0, null).rawQuery(
				"SELECT mask, priv FROM tPeripheral WHERE userId=? AND GUID=? AND idx=?", new String[] { "alice", "HUB-0001", "9" });
		assertTrue(c.moveToFirst());
		String row = c.getInt(0) + ":" + c.getString(1);
		c.close();
		return row;
	}

	int hubStatus() {
		// Command 224 asks the hub for device 9's relay status; the answer comes back through
		// TSV_C_GetSendCmdReturnStr.
		clientJNI.TSV_C_SendXmlCmd(app.hLoginId, "HUB-0001", 224, JsonParserPeripheralList.buildGetDeviceStatus(224, 9), 5000);
		return JsonParserPeripheralList.getDeviceStatus(clientJNI.TSV_C_GetSendCmdReturnStr());
	}

	@Test
	public void learnedKeySendsAndSnapshotShowsOffWifi() throws Exception {
		File snapshot = new File(app.getFilesDir(), "snap.png");
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(snapshot));
		CameraAccount cam = FitDeviceTypeActivityTest.camera(1001, "CAMA-001001-XKQWE", "pw");
		// Links a camera whose screenshot file is the 4x4 PNG, so the snapshot view must load that
		// path.
		cam.screenshoot_fileName = snapshot.getPath();
		new com.melnevik.smart.sql.SqlCameraAccouts(app).updateCamera(cam);
		new SqlLocalCameraLinkDevice().updateCameraId("HUB-0001", 9, 1001);
		open(1, "16");
		assertEquals("TV", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imv_camera_shoot)).getDrawable()).getBitmap();
		assertEquals(snapshot.getPath(), shadowOf(shown).getCreatedFromPath());
		a.findViewById(R.id.bt_tv_power).performClick();
		waitFor(() -> toasted(R.string.ok));
		// The power key's control left the hub's status for device 9 at 1.
		assertEquals(1, hubStatus());
		// Handle 0 has no session, so the next send fails.
		app.hLoginId = 0;
		a.findViewById(R.id.bt_tv_power).performClick();
		waitFor(() -> toasted(R.string.fail));
	}

	@Test
	public void cameraStopsWhenScreenCloses() throws Exception {
		FitDeviceTypeActivityTest.camera(1001, "CAMA-001001-XKQWE", "pw");
		FitDeviceTypeActivityTest.camera(1002, "CAMA-001002-PLMNB", "pw");
		new SqlLocalCameraLinkDevice().updateCameraId("HUB-0001", 9, 1001);
		setWifi(true);
		open(1, "16");
		a.findViewById(R.id.tv_setcamera).performClick();
		inDialog(ListView.class).get(0).performItemClick(null, 1, 1);
		screen.pause().stop().destroy();
		// Gives the screen's background camera work time to end after destroy.
		Thread.sleep(1500);
		// Reads mavclient while holding a's monitor, which orders the read after any worker code
		// that changed it under the same lock.
		synchronized (a) {
			assertNull(a.mavclient);
		}
	}

	@Test
	public void tapOnUnlearnedKeyLearnsIt() throws Exception {
		open(0, "");
		a.findViewById(R.id.bt_tv_mute).performClick();
		// Mute isn't learned (mask 0), so a tap asks to learn it instead of sending.
		assertEquals(app.getString(R.string.keyneedtolearn), message());
		clickOk();
		playRemote(true);
		assertEquals(app.getString(R.string.ok), message());
		// Learning mute gives mask 2 and priv "17".
		assertEquals("2:17", a.mDev.mask + ":" + a.mDev.priv);
		assertEquals("2:17", saved());
		assertEquals(1, shadowOf(a).getResultCode());
		a.findViewById(R.id.bt_tv_source).performClick();
		clickOk();
		// A missed key shows fail and leaves the saved row as it was.
		playRemote(false);
		assertEquals(app.getString(R.string.fail), message());
		assertEquals("2:17", saved());
		a.findViewById(R.id.bt_tv_mute).performClick();
		waitFor(() -> toasted(R.string.ok));
		assertEquals(1, hubStatus());
	}

	@Test
	public void menuStudiesAndClearsKey() throws Exception {
		open(0, "");
		learnByMenu(R.id.bt_tv_power);
		assertEquals("1:16", saved());
		// Clearing power, the only key, leaves mask 0 and an empty priv.
		clearByMenu(R.id.bt_tv_power, 0);
		assertEquals("0:", saved());
	}

	@Test
	public void privKeepsKeyOrderWhateverTheLearningOrder() throws Exception {
		open(0, "");
		learnByMenu(R.id.bt_tv_down);
		learnByMenu(R.id.bt_tv_power);
		learnByMenu(R.id.bt_tv_mute);
		// The keys were learned as down, power, mute, yet priv lists power 16, mute 17 and then
		// down 1c, and mask 67 is 1 + 2 + 64.
		assertEquals("67:16171c", saved());
		// Clearing power removes 1 from mask and 16 from priv.
		clearByMenu(R.id.bt_tv_power, 66);
		assertEquals("66:171c", saved());
	}
}
