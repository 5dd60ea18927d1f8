/*
 * Controls one learned infrared TV device: seven keys send control commands once they are learned,
 * and a linked network camera streams video onto an OpenGL surface. Key state lives in the
 * device's mask bits and its priv string. Clicks, long-press menus and dialogs send numbered
 * commands through sendXmlCmd: 137 to control, 220 to learn, 221 to clear and 222 to cancel
 * learning. onSendCmdAnswer and onRegisterIrKey turn the replies into handler messages that
 * onHandleMessage acts on, updating mDev in memory and then saving it. Camera clients are built on
 * worker threads, and those threads and onDestroy all synchronize on the activity before touching
 * mavclient.
 */
package com.melnevik.smarthome2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.OpenGL.GLFrameRenderer;
import com.melnevik.OpenGL.GLFrameSurface;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.CameraInfoItemAdapter;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.data.DeviceSensor;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.melnevik.smart.sql.SqlPeripheral;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.utils.WifiAdmin;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smart.xmlparser.JsonParserIrKey;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;
import com.tutk.IOTC.AVClient;

import java.io.File;
import java.util.List;

/**
 * Receives its own view clicks and long presses, IR-key registration results from NotifyParser,
 * camera status from AVClient and picks from the camera list, so this one object is the listener
 * everywhere.
 */
public class ControllerTVActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener, NotifyParser.IOnResgiterIrkey,
		AVClient.IOnStatusChangedListener, AdapterView.OnItemClickListener {
	private GLFrameSurface msurface = null;
	private TextView tv_setcamera = null;
	/**
	 * Current camera client, null until a connection thread or the no-Wi-Fi path creates it;
	 * worker threads and onDestroy write it only while holding the activity's lock.
	 */
	AVClient mavclient = null;
	AlertDialog alertDialog = null;
	private TextView tv_backtolast = null;
	/**
	 * Device passed in the intent as "device"; its index addresses commands, its mask holds one
	 * learned bit per key, and its priv string holds the learned codes.
	 */
	DeviceSensor mDev = null;

	ImageView imv_camera_shoot;
	/**
	 * View id of the key last long-pressed; a successful clear is applied to this key.
	 */
	int mCurLongPressKeyResId = 0;
	/**
	 * Position 0 to 6 of the key being learned; onRegisterIrKey drops results for any other key,
	 * and its code is what gets written into priv.
	 */
	int mCurLearnKeyId = 0;
	/**
	 * View id of the key being learned, used to set its learned bit when registration succeeds.
	 */
	int mCurLearnKeyResId=0;
	Button bt_tv_power;
	Button bt_tv_mute;
	Button bt_tv_source;
	Button bt_tv_plus;
	Button bt_tv_minus;
	Button bt_tv_up;
	Button bt_tv_down;
	TextView tv_title;
	
	//camera
	int m_deviceId;
	int m_cameraId;
	CameraAccount mCameraAccount;
	private GLFrameRenderer mGLFRenderer;
	MyNoticeDialog canceldialog;
	/**
	 * Message codes posted to handler from the reply callbacks and handled in onHandleMessage.
	 */
	final int CONTROL_DEV_OK = 0x01;
	final int CONTROL_DEV_NG = 0x02;
	final int REGISTER_OK = 0x03;
	final int REGISTER_NG = 0x04;
	final int CLEAR_KEY_OK = 0x05;
	final int CLEAR_KEY_NG = 0x06;
	final int REGISTER_ACK_OK = 0x07;
	final int REGISTER_ACK_NG = 0x08;
	final int ON_REG_IRKEY_RESULT = 0x09;
	/**
	 * Camera status codes that onResult maps from AVClient error codes 0 to 4.
	 */
	private static final int CONNECT_CAMERA_OK = 0x0b;
	private static final int CONNECT_CAMERA_FAIL = 0x0c;
	private static final int CONNECT_CAMERA_PASS_ERR = 0x0d;
	private static final int CONNECT_CAMERA_TIMEOUT = 0x0e;
	private static final int CONNECT_CAMERA_NO_PER = 0x0f;
	private static final int CONNECT_CAMERA_EXP = 0x10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_type_tv);

		bt_tv_power = (Button) findViewById(R.id.bt_tv_power);
		bt_tv_mute = (Button) findViewById(R.id.bt_tv_mute);
		bt_tv_source = (Button) findViewById(R.id.bt_tv_source);
		bt_tv_plus = (Button) findViewById(R.id.bt_tv_plus);
		bt_tv_minus = (Button) findViewById(R.id.bt_tv_minus);
		bt_tv_up = (Button) findViewById(R.id.bt_tv_up);
		bt_tv_down = (Button) findViewById(R.id.bt_tv_down);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_backtolast = (TextView) findViewById(R.id.backtolast);
		msurface = (GLFrameSurface) findViewById(R.id.glsurface);
		tv_setcamera = (TextView) findViewById(R.id.tv_setcamera);
		imv_camera_shoot = (ImageView) findViewById(R.id.imv_camera_shoot);
		imv_camera_shoot.setVisibility(View.GONE);

		// add listener
		bt_tv_power.setOnClickListener(this);
		bt_tv_mute.setOnClickListener(this);
		bt_tv_source.setOnClickListener(this);
		bt_tv_plus.setOnClickListener(this);
		bt_tv_minus.setOnClickListener(this);
		bt_tv_up.setOnClickListener(this);
		bt_tv_down.setOnClickListener(this);
		bt_tv_power.setOnLongClickListener(this);
		bt_tv_mute.setOnLongClickListener(this);
		bt_tv_source.setOnLongClickListener(this);
		bt_tv_plus.setOnLongClickListener(this);
		bt_tv_minus.setOnLongClickListener(this);
		bt_tv_up.setOnLongClickListener(this);
		bt_tv_down.setOnLongClickListener(this);
		tv_backtolast.setOnClickListener(this);
		tv_setcamera.setOnClickListener(this);
		imv_camera_shoot.setOnClickListener(this);

		// Without a device nothing can be addressed, so the screen closes at once.
		mDev = this.getIntent().getParcelableExtra("device");

		if (mDev == null) {
			finish();
			return;
		} else {
			tv_title.setText(mDev.name);
		}
		m_deviceId = mDev.index;
		// Learning results arrive through this listener until onDestroy clears it.
		NotifyParser.GetInstance().setOnRegisterIrkeyListener(this);
		
	
		// init camera
		SqlLocalCameraLinkDevice sqllink = new SqlLocalCameraLinkDevice();
		// Camera linked to this device on the current node; 0 selects the branch with no linked
		// camera.
		m_cameraId = sqllink
				.getCameraIdOfDevice(MyAppContext.getInstance().getCurrentNode()
						.getGUID(), m_deviceId);
		SqlCameraAccouts sqlc = new SqlCameraAccouts(this);
		mCameraAccount = sqlc.getCamera(m_cameraId);
		Log.i("FitDeviceTypeActivity", "m_cameraId=" + m_cameraId);

		// start connect
		if (new WifiAdmin(this).isWifiConnected(this)) {
			// A linked camera on Wi-Fi is connected at once, on a worker thread.
			if (m_cameraId != 0) {
				SqlCameraAccouts sql = new SqlCameraAccouts(this);
				final CameraAccount account = sql.getCamera(m_cameraId);
				if (account != null && msurface != null) {
					// In each branch the GL client version is set before InitSurfaceViewRender
					// installs the renderer.
					msurface.setEGLContextClientVersion(2);
					InitSurfaceViewRender();
					new Thread() {

						public void run() {
							synchronized (ControllerTVActivity.this) {
							// a camera picked in the meantime has its own client
							if (isDestroyed() || mavclient != null)
								return;
							mavclient = new AVClient();
							mavclient.setUserAccount("admin", account.password);
							mavclient.InitiaSurfaceView(msurface, mGLFRenderer);
							mavclient.setOnStatusChangeListener(ControllerTVActivity.this);
							mavclient.restart(account.p2p_uid,
									account.lastStreamTyp, false);
							}
						};
					}.start();
				}
			} else {
				// With no linked camera, the surface is prepared and the placeholder image is
				// shown so the user can pick one.
				if (msurface != null) {
					msurface.setEGLContextClientVersion(2);
					InitSurfaceViewRender();
					imv_camera_shoot.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Without Wi-Fi no stream starts; the linked camera's saved snapshot, or a default
			// picture, stands in until it is tapped.
			MyAppContext.makeToast(R.string.currentnetworkisnotwifi);
			if (msurface != null) {
				msurface.setEGLContextClientVersion(2);
				if (mCameraAccount != null) {
					Drawable drawable;
					String snapFilePath = mCameraAccount.screenshoot_fileName;
					File file = new File(snapFilePath);
					// A snapshot whose decoding throws falls back to the default picture through
					// the catch.
					if (file.exists()) {
						try {
							Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
							drawable = new BitmapDrawable(getResources(), bm);
						} catch (Exception e) {
							drawable = getResources().getDrawable(
									R.drawable.defaultcamera);
						}
					} else {
						drawable = getResources().getDrawable(
								R.drawable.defaultcamera);
					}

					imv_camera_shoot.setImageDrawable(drawable);
					imv_camera_shoot.setOnClickListener(this);
				} else {
					imv_camera_shoot.setBackgroundResource(R.drawable.defaultcamera);
				}
				imv_camera_shoot.setVisibility(View.VISIBLE);
				// The client is created but not connected, so a later tap on the image reaches the
				// stop-and-replace branch of switchCamera.
				mavclient = new AVClient();
				InitSurfaceViewRender();
			}
		}

	}
	
	/**
	 * Builds the renderer with a fixed 480 by 320 frame size rather than the screen's and hands it
	 * to the surface; each new camera client later receives this same renderer.
	 */
	private void InitSurfaceViewRender(){
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = 480;
		dm.heightPixels = 320;
		mGLFRenderer = new GLFrameRenderer(msurface, dm);
		msurface.setRenderer(mGLFRenderer);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the NotifyParser singleton so it stops calling back into this finished
		// activity, and stops the camera; the camera threads hold the same lock and create no
		// client once the activity is destroyed.
		NotifyParser.GetInstance().setOnRegisterIrkeyListener(null);
		synchronized (this) {
			if (mavclient != null) {
				mavclient.stop();
				mavclient = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Computed for every view, but only the seven key cases read it.
		boolean isLearned = buttonIsLearned(v.getId());

		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.imv_camera_shoot:
			imv_camera_shoot.setVisibility(View.GONE);
			MyAppContext.makeToast(R.string.connecting);
			if (mCameraAccount != null) {

				switchCamera(mCameraAccount);

			}
			break;
		case R.id.tv_setcamera:
			showCameraList();
			break;
		// Each learned key sends its code: power sends 22 (0x16), and so on in order up to down,
		// which sends 28 (0x1c). These are the values in getKeyCmd and getKeyCmdFromKeyId. An
		// unlearned key offers to learn instead.
		case R.id.bt_tv_power:
			if (isLearned) {
				sendControlDevCmd(22);
			} else {
				toastShouldLearn(v.getId());
			}
			break;
		case R.id.bt_tv_mute:
			if (isLearned) {
				sendControlDevCmd(23);
			} else {
				toastShouldLearn(v.getId());
			}
			break;
		case R.id.bt_tv_source:
			if (isLearned) {
				sendControlDevCmd(24);
			} else {
				toastShouldLearn(v.getId());
			}
			break;
		case R.id.bt_tv_plus:
			if (isLearned) {
				sendControlDevCmd(25);
			} else {
				toastShouldLearn(v.getId());
			}
			break;
		case R.id.bt_tv_minus:
			if (isLearned) {
				sendControlDevCmd(26);
			} else {
				toastShouldLearn(v.getId());
			}
			break;
		case R.id.bt_tv_up:
			if (isLearned) {
				sendControlDevCmd(27);
			} else {
				toastShouldLearn(v.getId());
			}
			break;
		case R.id.bt_tv_down:
			if (isLearned) {
				sendControlDevCmd(28);
			} else {
				toastShouldLearn(v.getId());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A key counts as learned when the bit at its position in this list is set in mDev.mask.
	 * Example: mute is at position 1, so a mask of 0b0000010 makes it learned. Ids not in the list
	 * return false.
	 */
	boolean buttonIsLearned(int resId) {
		boolean learned = false;
		int[] buttonResId = { R.id.bt_tv_power, R.id.bt_tv_mute,
				R.id.bt_tv_source, R.id.bt_tv_plus, R.id.bt_tv_minus,
				R.id.bt_tv_up, R.id.bt_tv_down, };
		int i = 0;
		for (int id : buttonResId) {
			if (id != resId) {
				i++;
			} else {
				int res = mDev.mask & (1 << i);
				if (res != 0) {
					learned = true;
				}
				break;
			}
		}

		return learned;
	}
	
	/**
	 * Maps key positions 0 to 6 to codes 0x16 to 0x1c; any other index gives 0. Example: index 2
	 * (source) gives 0x18.
	 */
	private int getKeyCmd(int keyIndex) {
		int cmd = 0;
		int[] cmds = { 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c };
		if (keyIndex >= 0 && keyIndex < cmds.length) {
			cmd = cmds[keyIndex];
		}

		return cmd;
	}
	
	/**
	 * Shows every stored camera in a dialog, and the adapter marks the one currently linked to
	 * this device. Picks go to onItemClick, which closes the dialog through alertDialog.
	 */
	void showCameraList(){
		SqlLocalCameraLinkDevice sqllink = new SqlLocalCameraLinkDevice();
		int nCurCameraId = sqllink
				.getCameraIdOfDevice(MyAppContext.getInstance().getCurrentNode()
						.getGUID(), m_deviceId);
		SqlCameraAccouts sql = new SqlCameraAccouts(this);
		List<CameraAccount> list = sql.getCameras();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.onelistview,
				(ViewGroup) findViewById(R.id.layout_onelistview));

		final ListView myListView = (ListView) layout
				.findViewById(R.id.mylistview);
		CameraInfoItemAdapter adapter = new CameraInfoItemAdapter(this);
		adapter.setData(list);
		adapter.setCurCameraId(nCurCameraId);
		myListView
				.setOnItemClickListener(this);
		myListView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(layout);
		alertDialog = builder.create();
		alertDialog.show();
		
	}

	// 发送遥控命令
	private void sendControlDevCmd(int keyCmd) {
		// Command 137 carries the device index and the key code; its reply comes back in
		// onSendCmdAnswer as CONTROL_DEV_OK or CONTROL_DEV_NG.
		String xmlText = JsonParserPeripheralList.buildControlDevice(
				137, mDev.index, 0, keyCmd);
		sendXmlCmd(137, 137,
				xmlText);
	}

	// 发送学习命令: the key's view becomes the key being learned, with its index
	private void sendLearnKeyCmd(int deviceIndex, int keyResId) {
		// Both fields are set before sending, so a later result is matched against this key in
		// onRegisterIrKey and recorded for it in onHandleMessage.
		mCurLearnKeyResId = keyResId;
		mCurLearnKeyId = getKeyIdFromResId(keyResId);
		// Command 220 only asks the device to start listening. Its acknowledgement opens the wait
		// dialog, and the learned result arrives later through onRegisterIrKey.
		String xmlText = JsonParserIrKey.buildLearnIrKey(
				220, deviceIndex, mCurLearnKeyId, 0);
		sendXmlCmd(220, 220,
				xmlText);
	}

	// 发送清除命令
	private void sendClearKeyCmd(int deviceIndex, int keyIndex) {
		// Command 221. On success, onHandleMessage clears the bit of the long-pressed key rather
		// than keyIndex, so both must name the same key, which showKeyMenu ensures.
		String xmlText = JsonParserIrKey.buildClearIrKey(
				221, deviceIndex, keyIndex);
		sendXmlCmd(221,
				221, xmlText);
	}

	private void cancelLearning() {
		// Command 222 sends an empty body, and its reply is always reported as REGISTER_ACK_NG,
		// which shows a fail toast.
		String xmlText = "";
		sendXmlCmd(222, 222,
				xmlText);
	}

	/**
	 * The dialog has a single button labelled cancel, and pressing it sends the cancel-learning
	 * command. It is kept in canceldialog so that the learning result can dismiss it.
	 */
	private void showWaitDialog() {
		canceldialog = new MyNoticeDialog(this);
		canceldialog.setTitle(getString(R.string.confirm));
		canceldialog.setContent(getString(R.string.pleasetriggerirkey));
		canceldialog.setOnlyOkButton();
		canceldialog.setButtonText(getString(R.string.cancel), "");
		canceldialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

			@Override
			public void onOkClicked() {
				cancelLearning();
			}

			@Override
			public void onCancelClicked() {
			}

			@Override
			public void onMiddleClicked() {

			}
		});
		canceldialog.show();
	}

	@Override
	public boolean onLongClick(View v) {
		// The view id is kept for the learn and clear choices, which run later from the menu.
		mCurLongPressKeyResId = v.getId();
		showKeyMenu(getKeyIdFromResId(v.getId()));

		// Returns false, so the long press is reported as not consumed.
		return false;
	}

	@Override
	public void onRegisterIrKey(String nodeID, int sId, int keyId,
			int registerOK) {
		// Results for other devices, or for any key other than the one being learned, are ignored;
		// a registerOK of 1 means success.
		if (sId != mDev.index)
			return;
		if (mCurLearnKeyId != keyId) {
			return;
		}
		// Forwarded through handler to the ON_REG_IRKEY_RESULT branch of onHandleMessage, which is
		// where the dialogs and the device are updated.
		Message msg = new Message();
		msg.what = ON_REG_IRKEY_RESULT;
		msg.arg1 = registerOK;
		handler.sendMessage(msg);
	}

	/**
	 * Returns the key's position in the list, 0 to 6. Example: bt_tv_up is at position 5.
	 */
	private int getKeyIdFromResId(int resId) {
		int keyId = 0;
		int[] resIds = { R.id.bt_tv_power, R.id.bt_tv_mute, R.id.bt_tv_source,
				R.id.bt_tv_plus, R.id.bt_tv_minus, R.id.bt_tv_up, R.id.bt_tv_down };
		for (int id : resIds) {
			if (resId == id) {
				return keyId;
			} else {
				keyId++;
			}
		}

		// unknown view: fall back to the first key
		return 0;
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case ON_REG_IRKEY_RESULT: {
			Log.i("tv", "ON_REG_IRKEY_RESULT msg.arg1=" + msg.arg1);
			String message = "";
			// The wait dialog opened by the learn acknowledgement is closed whatever the outcome.
			canceldialog.dismiss();
			if (msg.arg1 == 1) {
				message += getString(R.string.ok);
				// On success the learned bit and code are added to mDev, result code 1 is set for
				// the calling screen, and the device is saved for the current node.
				setButtonMaskAndPriv(mCurLearnKeyResId,true);
				setResult(1);
				SqlPeripheral sql = new SqlPeripheral(this, MyAppContext
						.getInstance().getLoginUserId());

				sql.updatePeripheral(mDev, MyAppContext.getInstance()
						.getCurrentNode().getGUID());

			} else
				message += getString(R.string.fail);
			Utils.showMessage(this, message);
		}
			break;
		case CONTROL_DEV_OK: {
			MyAppContext.makeToast(R.string.ok);
		}
			break;
		case CONTROL_DEV_NG: {
			MyAppContext.makeToast(R.string.fail);
		}
			break;
		// A clear removes the long-pressed key's bit and code, then saves the device the same way
		// a learn does.
		case CLEAR_KEY_OK: {
			MyAppContext.makeToast(R.string.ok);
			setButtonMaskAndPriv(mCurLongPressKeyResId,false);
			setResult(1);
			SqlPeripheral sql = new SqlPeripheral(this, MyAppContext
					.getInstance().getLoginUserId());

			sql.updatePeripheral(mDev, MyAppContext.getInstance()
					.getCurrentNode().getGUID());
		}
			break;
		case CLEAR_KEY_NG: {
			MyAppContext.makeToast(R.string.fail);
		}
			break;
		// The device accepted the learn request; the wait dialog lets the user cancel while
		// pressing the remote.
		case REGISTER_ACK_OK: {
			showWaitDialog();
		}
			break;
		case REGISTER_ACK_NG: {
			MyAppContext.makeToast(R.string.fail);
		}
			break;
		case CONNECT_CAMERA_OK:
			MyAppContext.makeToast(
					getString(R.string.camera) + " "
							+ getString(R.string.connect_ok));
			break;
		case CONNECT_CAMERA_PASS_ERR:
			MyAppContext.makeToast(
					getString(R.string.camera) + " "
							+ getString(R.string.toast_wifi_wrong_password));
			break;
		case CONNECT_CAMERA_TIMEOUT:
			MyAppContext.makeToast(getString(R.string.camera) + " "
					+ getString(R.string.timeout));
			break;
		// No permission and an exception both show the same connect-fail message box instead of a
		// toast.
		case CONNECT_CAMERA_NO_PER:
		case CONNECT_CAMERA_EXP:
			Utils.showMessage(
					this,
					getString(R.string.camera)
							+ " "
							+ getString(R.string.connect_fail));
			break;
		}
	}
	
	/**
	 * Returns the key's code as two-digit lowercase hex text, as stored in priv: key 0 gives "16"
	 * and key 4 gives "1a". Out-of-range ids give an empty string.
	 */
	String getKeyCmdFromKeyId(int keyid) {
		String retString = "";
		String[] Cmds = { Integer.toString(0x16, 16),
				Integer.toString(0x17, 16), Integer.toString(0x18, 16),
				Integer.toString(0x19, 16), Integer.toString(0x1a, 16),
				Integer.toString(0x1b, 16), Integer.toString(0x1c, 16)
				};
		if (keyid >= 0 && keyid < Cmds.length) {
			retString = Cmds[keyid];
		}
		return retString;
	}
	
	/**
	 * priv holds two hex characters per learned key, in key order, so a key's slot starts at twice
	 * the number of learned keys before it. The loop finds the key's position i and counts those
	 * earlier learned keys in j.
	 */
	void setButtonMaskAndPriv(int resId,boolean add) {
		int[] buttonResId = { R.id.bt_tv_power, R.id.bt_tv_mute,
				 R.id.bt_tv_source, R.id.bt_tv_plus,
				 R.id.bt_tv_minus,
				R.id.bt_tv_up, R.id.bt_tv_down };
		int j = 0;
		int i = 0;
		boolean found = false;

		for (int id : buttonResId) {
			if (id != resId) {
				int res = mDev.mask & (1 << i);
				if (res != 0) {
					j++;
				}
				i++;

			} else {
				found = true;
				break;
			}
		}

		// nothing to change when the view is not one of the keys
		if (!found) {
			return;
		}
		
		// Adding to a learned key overwrites its two characters; adding to an unlearned key sets
		// its bit and inserts the code. Example: mask 0b0000101 with priv "1618" (power and
		// source); learning plus gives i 3 and j 2, then mask 0b0001101 and priv "161819".
		if(add){
			if(0 != (mDev.mask&(1<<i))){
				StringBuffer stringBuffer = new StringBuffer(mDev.priv);
				stringBuffer.replace(2 * j, 2*(j + 1), "");
				// The code is taken from mCurLearnKeyId, so the key named by resId is expected to
				// be the key being learned.
				String cmd = getKeyCmdFromKeyId(mCurLearnKeyId);
				stringBuffer.insert(j * 2, cmd);
				Log.i("tv", "key cmd="+cmd+";ADD: before priv=" + mDev.priv);
				mDev.priv = stringBuffer.toString();
				Log.i("tv", "key cmd="+cmd+";ADD: after priv=" + mDev.priv);

			}else{
				mDev.mask |=(1<<i);
				StringBuffer stringBuffer = new StringBuffer(mDev.priv);
				String cmd = getKeyCmdFromKeyId(mCurLearnKeyId);
				stringBuffer.insert(j * 2, cmd);
				Log.i("tv", "key cmd="+cmd+";ADD: before priv=" + mDev.priv);
				mDev.priv = stringBuffer.toString();
				Log.i("tv", "key cmd="+cmd+";ADD: after priv=" + mDev.priv);
			}
		}else{
			// Removing clears the bit and cuts out the slot. Example: from priv "161819", clearing
			// source (i 2, j 1) removes characters 2 and 3, leaving "1619". An unlearned key is
			// left as it is.
			if(0 != (mDev.mask&(1<<i))){
				mDev.mask &=~(1<<i);
				StringBuffer stringBuffer = new StringBuffer(mDev.priv);
				stringBuffer.replace(2 * j, 2*(j + 1), "");
				Log.i("tv", "DELETE: before priv=" + mDev.priv);
				mDev.priv = stringBuffer.toString();
				Log.i("tv", "DELETE: after priv=" + mDev.priv);

			}
		}
	}
	
	@Override
	public void onSendCmdAnswer(int errorCode, String nodeID, String answer,
			short curCmd, short srcCmd) {

		// Replies are matched by the command number that was sent. An errorCode of 0 is success
		// and any other value is failure; other commands are ignored.
		switch (curCmd) {
		case 137: {
			Message msg = new Message();

			if (errorCode == 0)
				msg.what = CONTROL_DEV_OK;
			else
				msg.what = CONTROL_DEV_NG;
			handler.sendMessage(msg);
		}
			break;

		case 220: {
			Message msg = new Message();

			if (errorCode == 0)
				msg.what = REGISTER_ACK_OK;
			else
				msg.what = REGISTER_ACK_NG;
			handler.sendMessage(msg);
		}
			break;

		case 221: {
			Message msg = new Message();
			if (errorCode == 0) {
				msg.what = CLEAR_KEY_OK;
			} else
				msg.what = CLEAR_KEY_NG;
			handler.sendMessage(msg);
		}
			break;
		// Replies to the cancel-learning command are shown as a failure whatever the error code.
		case 222:
			handler.sendEmptyMessage(REGISTER_ACK_NG);
			break;
		}

	}
	
	/**
	 * Learn makes the tapped key the key being learned, so onRegisterIrKey accepts a result only
	 * for that key.
	 */
	private void toastShouldLearn(final int keyResId) {
		// Learn goes through sendLearnKeyCmd, whose acknowledgement opens the wait dialog; cancel
		// only closes the dialog.
		String content = getString(R.string.keyneedtolearn);
		final MyNoticeDialog dialog = new MyNoticeDialog(this);
		dialog.setButtonText(getString(R.string.learn),
				getString(R.string.cancel));
		dialog.setTitle(getString(R.string.notice));
		dialog.setContent(content);
		dialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

			@Override
			public void onOkClicked() {
				sendLearnKeyCmd(mDev.index, keyResId);
			}

			@Override
			public void onCancelClicked() {
			}

			@Override
			public void onMiddleClicked() {

			}
		});
		dialog.show();
	}

	/**
	 * The menu is built for each long press. Learn uses the recorded view id and clear uses the
	 * key index from getKeyIdFromResId, and both refer to the same key.
	 */
	private void showKeyMenu(final int keyId) {
		
		String[] menuOption = { getString(R.string.study),
				getString(R.string.clear) };
		new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setItems(menuOption, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sendLearnKeyCmd(mDev.index, mCurLongPressKeyResId);
					break;
				case 1:
					sendClearKeyCmd(mDev.index, keyId);
					break;
				}
			}
		}).create().show();
	}

	@Override
	public void onResult(int errorCode) {
		// AVClient codes map to messages: 0 connected, 1 wrong password, 2 timeout, 3 no
		// permission, 4 exception; any other code is ignored.
		switch (errorCode) {
		case 0:
			handler.sendEmptyMessage(CONNECT_CAMERA_OK);
			break;
		case 1:// 用户名密码
			 handler.sendEmptyMessage(CONNECT_CAMERA_PASS_ERR);
			break;
		case 2: {
			// 查询超时
			 handler.sendEmptyMessage(CONNECT_CAMERA_TIMEOUT);
		}
			break;
		case 3:
			// 网络没权限
			handler.sendEmptyMessage(CONNECT_CAMERA_NO_PER);
			break;
		case 4:
			handler.sendEmptyMessage(CONNECT_CAMERA_EXP);
			break;
		}
	}

	@Override
	public void onException() {
		
	}

	@Override
	public void onStreamFinished() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The camera is taken from the adapter of the list that was clicked.
		ListView myListView = (ListView) parent.findViewById(R.id.mylistview);

		CameraAccount account = (CameraAccount) myListView.getAdapter()
				.getItem(position);

		imv_camera_shoot.setVisibility(View.GONE);
		// The connection runs on its own thread, so the link is saved and the fields are updated
		// before it finishes.
		switchCamera(account);
		SqlLocalCameraLinkDevice sqllink = new SqlLocalCameraLinkDevice();
		// The chosen camera becomes the device's linked camera for the current node, which is what
		// onCreate and showCameraList read.
		sqllink.updateCameraId(MyAppContext.getInstance()
				.getCurrentNode().getGUID(), m_deviceId, account.camera_id);
		m_cameraId = account.camera_id;
		mCameraAccount = account;
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	
	/**
	 * Nothing happens without an account or a surface. An existing client is stopped (video,
	 * audio, then session) and, after a one-second pause, replaced by a new client for the chosen
	 * camera. The thread holds the activity's lock, so camera threads and onDestroy take turns on
	 * mavclient.
	 */
	private void switchCamera(final CameraAccount account) {

		if (account != null && msurface != null) {
			final String uid = account.p2p_uid;
			new Thread() {
				public void run() {
					synchronized (ControllerTVActivity.this) {
					if (isDestroyed())
						return;
					if (mavclient == null) {
						mavclient = new AVClient();
						mavclient.setUserAccount("admin", account.password);
						mavclient.InitiaSurfaceView(msurface,
								mGLFRenderer);
						mavclient.setOnStatusChangeListener(ControllerTVActivity.this);
						mavclient.restart(uid, account.lastStreamTyp, false);
					} else {

						mavclient.stopIpcamVideo();
						mavclient.stopIpcamAudio();
						mavclient.stop();
						try {
							// The pause happens while the activity's lock is held, so onDestroy
							// waits for it before stopping the client.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mavclient = new AVClient();
						mavclient.setUserAccount("admin", account.password);
						mavclient.InitiaSurfaceView(msurface,
								mGLFRenderer);
						mavclient.setOnStatusChangeListener(ControllerTVActivity.this);
						mavclient.restart(uid, account.lastStreamTyp, false);
					}
					}
				};
			}.start();
		}
	}

}
