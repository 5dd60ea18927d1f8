/*
 * Robolectric tests of adding cameras and of the two camera tables. A local HTTP server on port
 * 8080 serves answers from a stub file for the whole class. save fills AddCameraActivity's three
 * fields and taps save, and the tests then wait for the activity to finish or for a toast. The
 * last two tests drive SqlCameraAccouts and SqlLocalCameraLinkDevice directly.
 */
package com.melnevik.smarthome2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.sun.net.httpserver.HttpServer;

import ipcserver.IpcInfoServer;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddCameraActivityTest extends AppTestBase {
	static HttpServer ipcServer;

	@BeforeClass
	public static void startIpcServer() throws Exception {
		// Started once for the class, so every test shares it; it is stopped after all of them.
		ipcServer = IpcInfoServer.start(8080, "stubs/ipc-cameras.txt");
	}

	@AfterClass
	public static void stopIpcServer() {
		ipcServer.stop(0);
	}

	/**
	 * Returns without waiting, so a caller whose save finishes later has to wait for it.
	 */
	static AddCameraActivity save(String id, String name, String password) {
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		((EditText) a.findViewById(R.id.ed_camera_id)).setText(id);
		((EditText) a.findViewById(R.id.ed_camera_name)).setText(name);
		((EditText) a.findViewById(R.id.ed_camera_password)).setText(password);
		a.findViewById(R.id.imv_save).performClick();
		return a;
	}

	@Test
	public void savesCamerasWithServerInfoAndEncryptedPassword() throws Exception {
		// Each save is waited for before the next, so the rows come back in this order.
		AddCameraActivity door = save("1001", "Door", "pw-door");
		waitFor(door::isFinishing);
		AddCameraActivity garden = save("2001", "Garden", "pw-garden");
		waitFor(garden::isFinishing);
		assertTrue(toasted(R.string.ok));
		List<CameraAccount> cameras = new SqlCameraAccouts(app).getCameras();
		assertEquals(2, cameras.size());
		// Index 1 is the second saved camera, Garden.
		CameraAccount c = cameras.get(1);
		assertEquals("Garden", c.camera_name);
		assertEquals(2, c.p2p_type);
		assertEquals("CAMB-002001-ZXCVA", c.p2p_uid);
		// getCameras hands back the password in plain text.
		assertEquals("pw-garden", c.password);
		assertEquals("default_camera", c.screenshoot_fileName);
		assertEquals(1, c.lastStreamTyp);
		assertEquals("pw-door", cameras.get(0).password);
		assertEquals("CAMA-001001-XKQWE", cameras.get(0).p2p_uid);
	}

	@Test
	public void checksInputServerAnswerAndDuplicates() throws Exception {
		// An empty id and an empty password are each rejected with their own toast.
		save("", "Door", "pw");
		assertTrue(toasted(R.string.invalidinput));
		save("1001", "Door", "");
		assertTrue(toasted(R.string.pleaseenterpassword));
		// Reset so that the next toasted check sees only the toast from the long id.
		ShadowToast.reset();
		// An 11-digit id is rejected at once, with no waiting, and the activity stays open.
		assertFalse(save("99999999999", "Door", "pw").isFinishing());
		assertTrue(toasted(R.string.invalidinput));
		// Id 4242 ends in the fail toast and the activity stays open.
		AddCameraActivity unknown = save("4242", "Nobody", "pw");
		waitFor(() -> toasted(R.string.fail));
		assertFalse(unknown.isFinishing());
		waitFor(save("1002", "Hall", "pw")::isFinishing);
		// Saving the same id twice gives already_exist, and a count of 1 shows that the duplicate
		// was not stored.
		AddCameraActivity again = save("1002", "Hall", "pw");
		waitFor(() -> toasted(R.string.already_exist));
		assertFalse(again.isFinishing());
		assertEquals(1, new SqlCameraAccouts(app).getCameras().size());
		// The back button finishes the activity without saving.
		again.findViewById(R.id.backtolast).performClick();
		assertTrue(again.isFinishing());
	}

	/**
	 * Builds a camera with only id, name, password and online set; online 1 lets the test see
	 * resetCameraOnline clear it.
	 */
	static CameraAccount camera(int id, String name, String password) {
		CameraAccount c = new CameraAccount();
		c.camera_id = id;
		c.camera_name = name;
		c.password = password;
		c.online = 1;
		return c;
	}

	@Test
	public void cameraStoreUpdatesResetsAndDeletes() {
		SqlCameraAccouts sql = new SqlCameraAccouts(app);
		CameraAccount a = camera(1, "A", "pa");
		// resetCameras replaces the whole table: after the second reset, only camera 7 remains.
		sql.resetCameras(Arrays.asList(a, camera(2, "B", "pb"), camera(3, "C", "pc")));
		a.camera_name = "A2";
		a.password = "new";
		sql.updateCamera(a);
		assertEquals("A2", sql.getCamera(1).camera_name);
		assertEquals("new", sql.getCamera(1).password);
		assertEquals("B", sql.getCamera(2).camera_name);
		sql.resetCameraOnline();
		for (CameraAccount c : sql.getCameras()) {
			assertEquals(0, c.online);
		}
		// Deleting by id and deleting by account with a hub GUID each remove one row, taking the
		// count from three to one.
		sql.deleteCamera(2);
		assertNull(sql.getCamera(2));
		sql.deleteCamera(a, "HUB-0001");
		assertEquals(1, sql.getCameras().size());
		sql.resetCameras(Arrays.asList(camera(7, "G", "pg")));
		assertEquals(7, sql.getCameras().get(0).camera_id);
		assertEquals(1, sql.getCameras().size());
		sql.clearCameras();
		assertTrue(sql.getCameras().isEmpty());
	}

	@Test
	public void updateCameraIdInsertsUpdatesAndCollapsesRows() {
		SqlLocalCameraLinkDevice link = new SqlLocalCameraLinkDevice();
		// 0 means no camera is linked.
		assertEquals(0, link.getCameraIdOfDevice("HUB-0001", 3));
		link.updateCameraId("HUB-0001", 3, 1001);
		// Links are kept per GUID and index, so index 4 keeps 2001 through all the changes to
		// index 3.
		link.updateCameraId("HUB-0001", 4, 2001);
		assertEquals(1001, link.getCameraIdOfDevice("HUB-0001", 3));
		link.updateCameraId("HUB-0001", 3, 1002);
		assertEquals(1002, link.getCameraIdOfDevice("HUB-0001", 3));
		// Even after a peripheral link row is added for index 3, the lookup still gives one
		// answer, 1003.
		link.insertCameraLinkPeripheral("HUB-0001", 3, 5);
		link.updateCameraId("HUB-0001", 3, 1003);
		assertEquals(1003, link.getCameraIdOfDevice("HUB-0001", 3));
		// Deleting by camera id clears only the links to 1003, and an unknown GUID also gives 0.
		link.deleteCameraRecords(1003);
		assertEquals(0, link.getCameraIdOfDevice("HUB-0001", 3));
		assertEquals(2001, link.getCameraIdOfDevice("HUB-0001", 4));
		assertEquals(0, link.getCameraIdOfDevice("HUB-0002", 4));
	}
}
