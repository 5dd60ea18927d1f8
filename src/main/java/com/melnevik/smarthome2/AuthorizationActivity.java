/*
 * Shows the family members of the current device in a pull-to-refresh list and lets an admin bind
 * that device to another user. The user's id comes either from a text dialog or from a picked
 * contact's phone number. The chosen id is kept in curNumber, and the bind call runs on a worker
 * thread. Its result, like user-list changes and rename replies, is posted to MyHandler, which
 * updates the views on the thread that created it. Device switching and renaming go through
 * CallbackUtil and MyTextEntryDialog callbacks, with toChangeDeviceId and switchDeviceDialog
 * carrying state between the click and the reply.
 */
package com.melnevik.smarthome2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.FamilyMemberAdapter;
import com.melnevik.smart.adapters.MyAlertDialogAdapter;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.utils.CallbackUtil;
import com.melnevik.smart.widgets.MyAlertDialog;
import com.melnevik.smart.widgets.MyListView;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.widgets.MyTextEntryDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import tsvClient.pkg.clientJNI;

public class AuthorizationActivity extends Activity implements View.OnClickListener,CallbackUtil.OnMethodCallback,
	MyAppContext.IAPPUserListChangedListener ,MyListView.OnRefreshListener,MyTextEntryDialog.IOnTextSetListener
{
	/**
	 * TXP_ codes tell onTextSet which dialog supplied the text, and ON_ codes are message codes
	 * for MyHandler. AUTHORIZE_DEV_TO_USER is the contact-picker request code matched in
	 * onActivityResult.
	 */
	static final int TXP_CHANGE_DEV_NAME = 1;
	static final int TXP_AUTHORIZETION_ID = 2;
	static final int ON_MODIFY_DEVNAME = 7;
	static final int ON_AUTHORIZE_DEV_TO_USER = 8;
	static final int ON_USER_FAMILY_CHANGED = 9;
	static final int AUTHORIZE_DEV_TO_USER = 105; 	
	
	FamilyMemberAdapter adapter ;
	MyListView family_menber_mylistview;
	Context context;
	LinearLayout family_member_switch_llayout;
	TextView family_member_nickname_textview;
	Button family_member_authorize_button;
	private MyAlertDialog switchDeviceDialog;
	private CallbackUtil mBridge;
	MyHandler handler; 
	private MyProgressDialog progressDialog;

	private String toChangeDeviceId = null;
	private ImageView imv_backtolast = null;

	
	void log(String str) {
		Log.i("Authorization", str);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.family_member_layout);
		context = this;
		// Created here on the UI thread, so messages posted from worker threads are handled on
		// that thread.
		handler  =new MyHandler(this);
		family_menber_mylistview = (MyListView)findViewById(R.id.family_menber_mylistview);
		adapter = new FamilyMemberAdapter(this);
		family_menber_mylistview.setAdapter(adapter);		
		family_menber_mylistview.setLoadEnable(false);
	    // Set a listener to be invoked when the list should be refreshed.
		family_menber_mylistview.setOnRefreshListener(this);
		
		imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		family_member_switch_llayout = (LinearLayout)this.findViewById(R.id.family_member_switch_llayout);
		family_member_nickname_textview = (TextView)this.findViewById(R.id.family_member_nickname_textview);
		family_member_authorize_button = (Button)this.findViewById(R.id.family_member_authorize_button);
		family_member_switch_llayout.setOnClickListener(this);
		family_member_authorize_button.setOnClickListener(this);
		imv_backtolast.setOnClickListener(this);
		// Fills the list before registering for user-list changes. The listener is removed again
		// in onDestroy.
		updateView();
		MyAppContext.getInstance().addUserListChangedListener(this);
	}
	/**
	 * Does nothing while there is no current node. The authorize button is shown only to an admin
	 * of the current device, and INVISIBLE keeps its layout space.
	 */
	private void updateView(){
		DeviceNode node = MyAppContext.getInstance().getCurrentNode();
		if(node!=null){
			adapter.setData(MyAppContext.getInstance().getCurFamilyMemberList());
			adapter.notifyDataSetChanged();
			family_member_nickname_textview.setText(node.getDeviceName());
			family_member_authorize_button.setVisibility(
				MyAppContext.getInstance().isAdminOfCurrentDev()?View.VISIBLE:View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		MyAppContext.getInstance().removeUserListChangedListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View vi){
		switch (vi.getId()) {
			case R.id.backtolast:
				finish();
				break;
			case R.id.family_member_switch_llayout:
				this.doSwitchDevice();
				break;
			case R.id.family_member_authorize_button:
				doAuthorize() ;
				break;
		}
	}
	/**
	 * Builds the device-choice dialog from the device name list and registers this activity with
	 * the CallbackUtil singleton, so doPressMethod and doLongPressMethod serve as its callbacks
	 * with the picked row index.
	 */
	protected void doSwitchDevice(){
		List<String> mylist = MyAppContext.getInstance().getDeviceList();
		MyAlertDialogAdapter adapter = new MyAlertDialogAdapter(this,mylist);
		switchDeviceDialog = new MyAlertDialog(this);	
		switchDeviceDialog.setAdapter(adapter);
		mBridge = CallbackUtil.getInstance();
	    mBridge.setOnMethodCallback(this);
	}
	@Override
	public void doPressMethod(int which) {
		// An index with no node leaves the current device unchanged. The boolean from
		// setCurrentNode is ignored, and the view is refreshed and the dialog closed either way.
		DeviceNode next = MyAppContext.getInstance().getNodeByIndex(which);
		if(next!=null){
			if(MyAppContext.getInstance().setCurrentNode(next.getGUID())){

			}
		}
		updateView();
		switchDeviceDialog.dismiss();
	}
	@Override
	public void doLongPressMethod(int which) {
		DeviceNode next = MyAppContext.getInstance().getNodeByIndex(which);
		// The GUID is kept so that onTextSet can rename this device once the user confirms the new
		// name.
		toChangeDeviceId = next.getGUID();
		MyTextEntryDialog pick = new MyTextEntryDialog(
				this,TXP_CHANGE_DEV_NAME,getString(R.string.title_changedevname),next.getDeviceName());
		pick.setOnTextSetListener(this);
		pick.show();
	}
	
	// 添加新的设备给家庭用户使用，仅管理员用户才拥有这个功能
	private void doAuthorize() {
		
		// Opens an empty entry dialog. The typed id comes back through onTextSet under
		// TXP_AUTHORIZETION_ID.
		MyTextEntryDialog pick = new MyTextEntryDialog(
				context,TXP_AUTHORIZETION_ID,getString(R.string.title_enter_userid),"");
		pick.setOnTextSetListener(this);
	    pick.show();
	}
	protected void doAuthorizeDevFromContacts(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, AUTHORIZE_DEV_TO_USER);
	}
	/**
	 * numberList holds the picked contact's phone numbers. curNumber is the id passed to the bind
	 * call: it is set from the text dialog or the contact pick and read on the worker thread.
	 */
	String[] numberList = null;
	String curNumber = null;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful contact pick for AUTHORIZE_DEV_TO_USER is handled. A cancelled pick or
		// a null intent does nothing.
		if (requestCode == AUTHORIZE_DEV_TO_USER && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}

			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// Reads the picked contact's row, whose _id then selects that contact's rows in the
			// phone data table.
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor.getColumnIndex("_id"));
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,"contact_id = ?", new String[]{contactId}, null);
			// When the contact has no phone numbers, nothing is bound and the cursor is simply
			// closed.
			if (phone.getCount() > 0) {
				int i = 0;
				numberList = new String[phone.getCount()];
				// The cursor starts before the first row, so moveToNext visits every row and i
				// ends equal to the count. data1 is the phone number column.
				while (phone.moveToNext()) {
					numberList[i] = phone.getString(phone.getColumnIndex("data1"));
					log(numberList[i]);
					i++;
				}
				// Two or more numbers, such as a mobile and a home number, open a list so the user
				// picks one. A single number is bound at once.
				if (i > 1) {
					new AlertDialog.Builder(this) 
					.setItems(numberList,new DialogInterface.OnClickListener(){
						@Override 
						public void onClick(DialogInterface dialog, int which) {

							curNumber = numberList[which];
							log(curNumber);
							doAuthorizeDevFromUserID();
						}
					})
					.create()
					.show();
				} else {
					curNumber = numberList[0];
					doAuthorizeDevFromUserID();
				}
			}
			phone.close();
		}
	}
	
	
	protected void doAuthorizeDevFromUserID() {
		// The progress dialog is dismissed by MyHandler when the bind result arrives, or by its
		// timeout listener, which also shows a timeout toast.
		progressDialog = MyProgressDialog.createProgressDialog(
				this, false, 8000L, 
			new MyProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(MyProgressDialog dialog) {
					if(dialog!=null){	
						Toast.makeText(
							context, getString(R.string.toast_operation_timeout), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			});
		progressDialog.show();
		new Thread(new Runnable() {
		@Override
		public void run() {
			// When there is no connection or no device is selected, no message is posted, so only
			// the timeout listener closes the progress dialog.
			if(MyAppContext.isConnectedToServer(true)){
				DeviceNode curDev = MyAppContext.getInstance().getCurrentNode();
				if(	curDev ==null ){
					return;
				}
				int code = clientJNI.TSV_C_BindDeviceToUser(
					MyAppContext.getInstance().hLoginId,
					MyAppContext.getInstance().getCurrentNode().getGUID(), 
					curNumber, 0, 5000);
				
				// Read right after the bind call on the same thread, then sent together with the
				// code and curNumber in one message.
				String returnstr = clientJNI.TSV_C_GetBindReturnStr();
				Message msg = new Message();
				msg.what = ON_AUTHORIZE_DEV_TO_USER;
				msg.arg1 = code;
				Bundle bd = new Bundle();
				bd.putString("returnstr", returnstr);
				bd.putString("curNumber", curNumber);
				msg.setData(bd);
				handler.sendMessage(msg);
				
			}
		}
		}).start();
	}
	
	/**
	 * Forwards the change to handler instead of touching the adapter in the caller's context.
	 */
	@Override
	public void onUserListChanged(String grpId) {
		Message msg = new Message();
		msg.what = ON_USER_FAMILY_CHANGED;
		Bundle bd = new Bundle();
		bd.putString("groupname", grpId);
		msg.setData(bd);
		handler.sendMessage(msg);
	}
	
	/**
	 * Requests a group refresh for the current device. The list's refresh indicator is cleared
	 * only when ON_USER_FAMILY_CHANGED arrives.
	 */
	@Override
	public void onRefresh() {
		DeviceNode dn = MyAppContext.getInstance().getCurrentNode();
		if(dn!=null){
			MyAppContext.getInstance().refreshGroup(dn.getGUID());
		}
	}
	
	@Override
	public void onTextSet(int flagOfText, String text) {
		switch (flagOfText) {
		case TXP_CHANGE_DEV_NAME:
			// Passes handler and ON_MODIFY_DEVNAME, the code on which MyHandler rebuilds the
			// switch dialog's list.
			MyAppContext.getInstance().ModifyDeviceName(toChangeDeviceId,text, handler, ON_MODIFY_DEVNAME);
			break;
		case TXP_AUTHORIZETION_ID:
			curNumber =	text;
			doAuthorizeDevFromUserID() ;
			break;
		}
	}
	
	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep a finished
	 * activity alive. Messages arriving after the activity has been collected are dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<AuthorizationActivity> mActivity;
		MyHandler(AuthorizationActivity activity) {
			mActivity = new WeakReference<AuthorizationActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AuthorizationActivity theActivity=mActivity.get();
			if(theActivity==null){
				return;
			}
			List<String> mylist;
			MyAlertDialogAdapter adapter;
			switch (msg.what) {
			case ON_MODIFY_DEVNAME:
				mylist = MyAppContext.getInstance().getDeviceList();
				adapter = new MyAlertDialogAdapter(theActivity,mylist);
				// Reloads the device names into the existing switch dialog so that a rename shows
				// up.
				theActivity.switchDeviceDialog.setAdapter(adapter);
				break;
			case ON_AUTHORIZE_DEV_TO_USER:
				if(theActivity.progressDialog!=null){
					theActivity.progressDialog.dismiss();
				}		
				String authPromptStr = null;
				// Both 0xe113 and 0 count as success and trigger a group refresh so that the new
				// member appears. 0xe113 shows a fixed English text and 0 shows the toast_bind_ok
				// string, while any other code shows toast_bind_ng.
				if( 0xe113 == msg.arg1 ){
					authPromptStr ="Bind success";	
					MyAppContext.getInstance().refreshGroup(
					MyAppContext.getInstance().getCurrentNode().getGUID());	
				}else if( msg.arg1 == 0){
					authPromptStr = theActivity.getString(R.string.toast_bind_ok);	
					MyAppContext.getInstance().refreshGroup(
					MyAppContext.getInstance().getCurrentNode().getGUID());	
				}else{
					authPromptStr = theActivity.getString(R.string.toast_bind_ng);	
				}
				Toast.makeText(
					theActivity.context, authPromptStr, Toast.LENGTH_SHORT).show();
				break;
			case ON_USER_FAMILY_CHANGED:
				// Reloads the member list and ends the pull-to-refresh started in onRefresh.
				theActivity.adapter.setData(MyAppContext.getInstance().getCurFamilyMemberList());
				theActivity.adapter.notifyDataSetChanged();
				theActivity.family_menber_mylistview.onRefreshComplete();
				break;
			}
		}
	}
}
