/*
 * Drives AuthorizationActivity, the hub-members screen, against clientJNI's in-memory server as
 * alice. The screen shows the current hub's members, plus an authorize button only on a hub she
 * administers, and switches and renames hubs from a list dialog. It binds users typed in, picked
 * from contacts, or added on the server and then pulled in, and it reports failures and timeouts
 * by toast. Server calls finish off the main thread, so the tests await their effects with
 * waitFor.
 */
package com.melnevik.smarthome2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.config.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tsvClient.pkg.clientJNI;

public class AuthorizationActivityTest extends AppTestBase {
	AuthorizationActivity a;

	void open() {
		a = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
	}

	/**
	 * Reads the adapter in display order; the server keeps members in insertion order, so the
	 * order checks are meaningful.
	 */
	List<String> members() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.adapter.getCount(); i++) {
			list.add(a.adapter.getItem(i));
		}
		return list;
	}

	String hubName() {
		return ((TextView) a.findViewById(R.id.family_member_nickname_textview)).getText().toString();
	}

	/**
	 * Tapping the switch row opens a dialog whose first ListView lists alice's hubs.
	 */
	ListView openHubList() {
		a.findViewById(R.id.family_member_switch_llayout).performClick();
		return inDialog(ListView.class).get(0);
	}

	void authorize(String userId) {
		a.findViewById(R.id.family_member_authorize_button).performClick();
		inDialog(EditText.class).get(0).setText(userId);
		clickOk();
	}

	@Test
	public void showsCurrentHubMembersAndAdminButton() {
		open();
		assertEquals("Home", hubName());
		assertEquals(Arrays.asList("alice", "bob"), members());
		// alice administers Home, so the authorize button shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.family_member_authorize_button).getVisibility());
		a.findViewById(R.id.backtolast).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchesHub() {
		open();
		ListView hubs = openHubList();
		assertEquals("Office", hubs.getAdapter().getItem(1));
		hubs.performItemClick(null, 1, 1);
		assertEquals("Office", hubName());
		assertEquals(Arrays.asList("bob", "alice"), members());
		// On Office alice is a member but not the admin, so the button is hidden and the members
		// come in Office's own order.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.family_member_authorize_button).getVisibility());
		assertEquals("HUB-0002", app.getCurrentNode().getGUID());
	}

	@Test
	public void renamesHubOnLongPress() throws Exception {
		open();
		ListView hubs = openHubList();
		// Calls the long-click listener directly, as a long press on the second hub would.
		hubs.getOnItemLongClickListener().onItemLongClick(hubs, null, 1, 1);
		EditText name = inDialog(EditText.class).get(0);
		assertEquals("Office", name.getText().toString());
		name.setText("Work");
		clickOk();
		waitFor(() -> "Work".equals(hubs.getAdapter().getItem(1)));
		// The new name reached the server, not only the list.
		assertTrue(clientJNI.TSV_C_GetDeviceList(app.hLoginId).contains("\"Work\""));
	}

	@Test
	public void authorizesUserAndReloadsMembers() throws Exception {
		open();
		authorize("carol");
		waitFor(() -> members().contains("carol"));
		assertTrue(toasted(R.string.toast_bind_ok));
		a.handler.mActivity.clear(); // the closed screen is collected before the next reply
		authorize("dave");
		// With no screen left, the reply can't update members(). The test only gives the worker
		// time, runs the queued reply and then checks the bind on the server itself.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Arrays.asList(clientJNI.TSV_C_GetGroupMembers(app.hLoginId, "HUB-0001")).contains("dave"));
	}

	@Test
	public void unknownUserFailsAndUnreachableServerTimesOut() throws Exception {
		open();
		authorize("nobody");
		// nobody has no account, so the server answers ERR_NO_USER.
		waitFor(() -> toasted(R.string.toast_bind_ng));
		app.hLoginId = 0;
		// Handle 0 has no session, and clientJNI refuses a login to a non-local address, so this
		// bind can't complete.
		Constant.SERVER_ADDR = "server.example";
		authorize("carol");
		Thread.sleep(200);
		// Advances the looper clock 9 s, past the screen's timeout, without waiting that long in
		// real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(toasted(R.string.toast_operation_timeout));
		assertFalse(toasted(R.string.toast_bind_ok));
	}

	@Test
	public void pullingListDownReloadsMembers() throws Exception {
		open();
		// Binds dave on the server behind the screen's back; the list still shows two members
		// until it reloads.
		clientJNI.TSV_C_BindDeviceToUser(app.hLoginId, "HUB-0001", "dave", 0, 5000);
		assertEquals(2, members().size());
		// Down at y=5, a move to 300 and up at 600 make a downward drag long enough to pull the
		// list.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 600 } }) {
			a.family_menber_mylistview.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		waitFor(() -> members().contains("dave"));
	}

	/** The phone's contacts, with one contact whose numbers are the test's. */
	public static class Contacts extends ContentProvider {
		/**
		 * Set by each test before it delivers a pick result.
		 */
		static String[] numbers;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Phone queries return one data1 row per number; any other query returns one contact
			// _id, 7, the id the picked URI ends with.
			boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(new String[] { phones ? "data1" : "_id" });
			for (String n : phones ? numbers : new String[] { "7" }) {
				c.addRow(new Object[] { n });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void bindsPickedContactNumber() throws Exception {
		// Registered under the contacts authority so that the screen's contact queries reach this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		open();
		Intent pick = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
		Contacts.numbers = new String[] { "carol" };
		a.onActivityResult(AuthorizationActivity.AUTHORIZE_DEV_TO_USER, Activity.RESULT_OK, pick);
		waitFor(() -> members().contains("carol"));
		Contacts.numbers = new String[] { "zed", "dave" };
		a.onActivityResult(AuthorizationActivity.AUTHORIZE_DEV_TO_USER, Activity.RESULT_OK, pick);
		// With two numbers the screen asks which one to use; item 1 is dave.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> members().contains("dave"));
		assertFalse(members().contains("zed"));
	}
}
