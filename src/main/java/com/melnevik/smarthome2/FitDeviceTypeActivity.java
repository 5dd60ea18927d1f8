/*
 * Shows a control screen for one smart-home device chosen by intent extras, with a layout picked
 * by its layout code, output buttons whose tags encode output index and action, and an optional
 * camera video panel. Button taps send control commands through sendXmlCmd, while command answers
 * (onSendCmdAnswer), relay pushes (onRelayStatusChanged) and camera results (onResult,
 * onException) are posted as Messages to the inherited handler. onHandleMessage then turns those
 * Messages into view updates and toasts. For video it looks up the camera linked to this device in
 * local SQL and, on Wi-Fi, starts an AVClient on a background thread that renders into the GL
 * surface; without Wi-Fi it shows a saved snapshot that starts the stream when tapped. The camera
 * threads and onDestroy read and replace mavclient only while holding the activity's own lock.
 */
package com.melnevik.smarthome2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevik.OpenGL.GLFrameRenderer;
import com.melnevik.OpenGL.GLFrameSurface;
import com.melnevik.device.NotifyParser;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.adapters.CameraInfoItemAdapter;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.sql.SqlLocalCameraLinkDevice;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.utils.WifiAdmin;
import com.melnevik.smart.xmlparser.JsonParserPeripheralList;
import com.tutk.IOTC.AVClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FitDeviceTypeActivity extends BaseActivity implements View.OnClickListener,NotifyParser.IOnRelayStatusChanged,AdapterView.OnItemClickListener,AVClient.IOnStatusChangedListener{
	private TextView tv_backtolast = null;
	private TextView tv_name = null;
	private GLFrameSurface msurface = null;
	private TextView tv_setcamera = null;
	private ImageView imv_camera_shoot = null;
    /**
     * Set when a relay change is shown; ON_CONTROL_RESULT skips its "controlling" toast for 2000
     * ms after that.
     */
    private long showingControlTimestamp = 0;
    
    /**
     * Message what codes: 0 to 2 carry device results, 11 to 16 carry camera connection results,
     * all handled in onHandleMessage.
     */
    private static final int ON_CONTROL_RESULT = 0;
    private static final int ON_DEVSTATUS_RESULT = 1;
	private static final int ON_DEVSTATUS_CHANGE = 2;
    private static final int CONNECT_CAMERA_OK = 11;
    private static final int CONNECT_CAMERA_FAIL = 12;
    private static final int CONNECT_CAMERA_PASS_ERR = 13;
    private static final int CONNECT_CAMERA_TIMEOUT = 14;
    private static final int CONNECT_CAMERA_NO_PER = 15;
    private static final int CONNECT_CAMERA_EXP = 16;
    
    private GLFrameRenderer mGLFRenderer;
    CameraAccount mCameraAccount;
	int m_deviceType;
	int m_deviceId;
	int m_cameraId;
	int subviewCount;
	String m_deviceName;
	int m_deviceLayout;
	/**
	 * The live camera client. The camera threads and onDestroy read or replace it only inside
	 * synchronized(this).
	 */
	AVClient mavclient = null;
	AVClient mavclient1 = null;
	/**
	 * Maps a layout code to a layout resource; initMap must fill it before onCreate looks up the
	 * layout.
	 */
	SparseIntArray mapTypeToRes = new SparseIntArray();
	/**
	 * Replaced in onCreate by the Button and ImageButton views found under group_device_buttons;
	 * each tag is a numeric string equal to output index times 1000 plus action.
	 */
	List<View> buttons = new ArrayList<View>();
	List<View> checkboxs = new ArrayList<View>();
	AlertDialog alertDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to type 0, layout 1 and device id 0.
		m_deviceType = intent.getIntExtra("devicetype",0);
        m_deviceLayout = intent.getIntExtra("devicelayout",1);
		m_deviceId = intent.getIntExtra("deviceid",0);
		m_deviceName = intent.getStringExtra("devicename");
		initMap();
		// SparseIntArray.get returns 0 for an absent key, so an unmapped code falls back to the
		// normal layout; for example, layout 6 gives 0 and loads device_type_normal.
		int layout_resid = mapTypeToRes.get(m_deviceLayout);
		if(layout_resid!=0)
			setContentView(layout_resid);
		else
			setContentView(R.layout.device_type_normal);
		tv_backtolast = (TextView)findViewById(R.id.backtolast);
		tv_name =(TextView)findViewById(R.id.tv_title);

        msurface = (GLFrameSurface)findViewById(R.id.glsurface);
		
		tv_setcamera = (TextView)findViewById(R.id.tv_setcamera);
		imv_camera_shoot = (ImageView)findViewById(R.id.imv_camera_shoot);

		// Stays hidden unless a branch below decides to show it.
		imv_camera_shoot.setVisibility(View.GONE);
		if(m_deviceName!=null)
			tv_name.setText(m_deviceName);		
		tv_backtolast.setOnClickListener(this);
		tv_setcamera.setOnClickListener(this);

		RelativeLayout ll_device_buttons = (RelativeLayout)findViewById(R.id.group_device_buttons);
		buttons = TsvUtil.getViewAllControls(ll_device_buttons, Button.class.getName());
		buttons.addAll(TsvUtil.getViewAllControls(ll_device_buttons, ImageButton.class.getName()));
		// Registers the relay listener and, for some layouts, the button listeners; the status
		// request then only goes out for layout codes of 51 and above.
		setListeners(m_deviceLayout);
		getDeviceStatus();
		
		SqlLocalCameraLinkDevice sqllink = new SqlLocalCameraLinkDevice();
		// A camera id of 0 is treated below as "no camera linked to this device".
		m_cameraId = sqllink.getCameraIdOfDevice(MyAppContext.getInstance().getCurrentNode().getGUID(), m_deviceId);
		SqlCameraAccouts sqlc = new SqlCameraAccouts(this);
		mCameraAccount=sqlc.getCamera(m_cameraId);
		Log.i("FitDeviceTypeActivity", "m_cameraId="+m_cameraId);
		boolean isConnected = new WifiAdmin(this).isWifiConnected(this);
		if(isConnected){
			if(m_cameraId!=0){
				SqlCameraAccouts sql = new SqlCameraAccouts(this);
				final CameraAccount account=sql.getCamera(m_cameraId);
				if(account!=null){
					if(msurface!=null){
						msurface.setEGLContextClientVersion(2); 
						InitSurfaceViewRender();
				        // The client is built off the UI thread; restart receives the camera's P2P
				        // uid and last stream type.
				        new Thread(){
				        	public void run(){
				        		synchronized(FitDeviceTypeActivity.this){
				        		// a camera picked in the meantime has its own client
				        		if(isDestroyed()||mavclient!=null)
				        			return;
								mavclient = new AVClient();
								mavclient.setUserAccount("admin", account.password);
								mavclient.InitiaSurfaceView(msurface, mGLFRenderer);
								mavclient.setOnStatusChangeListener(FitDeviceTypeActivity.this);
								
				        		mavclient.restart(account.p2p_uid,account.lastStreamTyp, false);
				        		}
				        	}
				        }.start();
					}
				}
			}
			else{
				// With no linked camera, only the renderer is set up and the placeholder image is
				// shown; a camera can be linked through tv_setcamera.
				if(msurface!=null){
					msurface.setEGLContextClientVersion(2); 
					
					InitSurfaceViewRender();
					imv_camera_shoot.setVisibility(View.VISIBLE);
				}
			}
		}
		else{
			// Without Wi-Fi no stream starts; the saved snapshot is shown, and a default image is
			// used if the file is missing or decoding throws.
			MyAppContext.makeToast(R.string.currentnetworkisnotwifi);
			if(msurface!=null){
				Drawable draw = null;
				msurface.setEGLContextClientVersion(2); 
				if(mCameraAccount!=null){
					File file = new File(mCameraAccount.screenshoot_fileName);
					if(file.exists()){
						try {
							Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
							draw = new BitmapDrawable(getResources(),bm);
						} catch (Exception e) {
							draw = getResources().getDrawable(R.drawable.defaultcamera);
						}
					}
					else
						draw = getResources().getDrawable(R.drawable.defaultcamera);	
					imv_camera_shoot.setImageDrawable(draw);
					// The tap listener is only set when an account exists, so onClick can pass
					// that account to switchCamera.
					imv_camera_shoot.setOnClickListener(this);
				}
				else
					imv_camera_shoot.setBackgroundResource(R.drawable.defaultcamera);
				imv_camera_shoot.setVisibility(View.VISIBLE);
				// A client is created here without an account, so a later switchCamera takes its
				// stop-and-recreate path instead of building a first client.
				mavclient = new AVClient();
				InitSurfaceViewRender();
			}
		}
	}
	/**
	 * Stops the client only when a surface exists, because a client is only ever created in that
	 * case. The camera threads hold the same lock and create no client once the activity is
	 * destroyed.
	 */
	protected void onDestroy(){
		super.onDestroy();
		// Unregisters from the NotifyParser singleton so relay pushes stop reaching this closed
		// screen.
		NotifyParser.GetInstance().setOnRelayStatusChangedListener(null);
		synchronized(this){
        if(msurface!=null&&mavclient!=null){
        	mavclient.stop();
        	mavclient = null;
        }
		}
	}
	/**
	 * Keys are layout codes; 51 and 53 are the only mapped codes that getDeviceStatus treats as
	 * status-reading layouts.
	 */
	private void initMap() {
		mapTypeToRes.put(1, R.layout.device_type_normal);
		mapTypeToRes.put(2, R.layout.device_type_2key);
		mapTypeToRes.put(3, R.layout.device_type_3key);
		mapTypeToRes.put(11, R.layout.device_type_curtain);
		mapTypeToRes.put(4, R.layout.device_type_4relay);
		
		mapTypeToRes.put(51, R.layout.device_type_1key_rw);
		mapTypeToRes.put(53, R.layout.device_type_4key_rw);
		
	}

	/**
	 * Only layouts 1, 2, 3, 4 and 11 get button click listeners, so buttons on other layouts
	 * display status but send nothing. The relay listener is registered for every layout.
	 */
	private void setListeners(int layouttype){
		switch(layouttype){
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				setAllButtonClickListener();
				break;

		}
		NotifyParser.GetInstance().setOnRelayStatusChangedListener(this);
	}
	private void setAllButtonClickListener(){
		for(View b:buttons){
			b.setOnClickListener(this);
		}
	}
	private void getDeviceStatus(){
		if(m_deviceLayout>=51){
			// 224 is 0xE0, used as both command id and index; its answer comes back to the 0xE0
			// case of onSendCmdAnswer.
			int mtag = 224;
			sendXmlCmd(mtag, mtag, JsonParserPeripheralList.buildGetDeviceStatus(mtag, m_deviceId));	
		}
	}
	/**
	 * status is a bitmask where bit n set means output n is on. For a tag such as "2001", subIdx
	 * is 2 and action is 1. With status 5 (binary 101), bit 2 is set, so that button gets white
	 * text and the press background, while the action 0 button for output 2 gets the normal look.
	 */
	private void updateViewStatus(int status){
		Log.i("control", "updateViewStatus="+status);
		switch(m_deviceLayout){
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
		case 51:
		case 53:
			for(View v:buttons){
				Button bt = (Button)v;
				// Tags must be numeric strings; a non-numeric tag makes parseInt throw
				// NumberFormatException.
				int tag = Integer.parseInt((String)bt.getTag());
				int subIdx = tag/1000;
				int action = tag%1000;
				if((status&(1<<subIdx)) != 0){
					if(action==0){
						bt.setTextColor(getResources().getColor(R.color.black));
						bt.setBackgroundResource(R.drawable.selector_btn_control);
					}else{
						bt.setTextColor(getResources().getColor(R.color.white));
						bt.setBackgroundResource(R.drawable.btn_control_press);
					}
				}else{
					if(action==0){
						bt.setTextColor(getResources().getColor(R.color.white));
						bt.setBackgroundResource(R.drawable.btn_control_press);						
					}else{
						bt.setTextColor(getResources().getColor(R.color.black));
						bt.setBackgroundResource(R.drawable.selector_btn_control);
					}
				}
			}
			break;
		case 11:
			TextView tv_status = (TextView)findViewById(R.id.tv_status);
			if(tv_status!=null){
				// For the curtain layout the status selects off, on or half open modulo 3; for
				// example, status 4 gives 1 and shows "on".
				int i = status%3;
				int[] statusStr={
						R.string.off,
						R.string.on,
						R.string.halfopen,
				};
				tv_status.setText(statusStr[i]);
			}
			
			break;		
		}
	}
	/**
	 * Applies the same on/off rule as updateViewStatus to one output only, and changes backgrounds
	 * but not text colours.
	 */
	private void updateViewIndexStatus(int idx, boolean status){
		for(View v:buttons){
			Button bt = (Button)v;
			int tag = Integer.parseInt((String)bt.getTag());
			int subIdx = tag/1000;
			int action = tag%1000;
			if(idx==subIdx){
				if(status){
					if(action==0){
						bt.setBackgroundResource(R.drawable.selector_btn_control);					
					}else{
						bt.setBackgroundResource(R.drawable.btn_control_press);
					}					
				}
				else{
					if(action==0){
						bt.setBackgroundResource(R.drawable.btn_control_press);						
					}else{
						bt.setBackgroundResource(R.drawable.selector_btn_control);
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backtolast:
			finish();
			break;
		// Starts the stream for the stored account and hides the snapshot that was covering the
		// surface.
		case R.id.imv_camera_shoot:
			imv_camera_shoot.setVisibility(View.GONE);
			MyAppContext.makeToast(R.string.connecting);
			if(mCameraAccount!=null)
				switchCamera(mCameraAccount);
			break;
		case R.id.tv_setcamera:
			showCameraList();
			break;
		default:
			// Any other Button sends command 137 (0x89). For example, tag "1000" gives subindex 1
			// and action 0; the answer returns through the 0x89 case of onSendCmdAnswer.
			if(v instanceof Button){
				int tag = Integer.parseInt((String)v.getTag());
				int action = tag%1000;
				int subindex = tag/1000;
				sendXmlCmd(137, 137, JsonParserPeripheralList.buildControlDevice(137, m_deviceId, subindex, action));
			}
			
			break;
		}
	}
	@Override
	public void onSendCmdAnswer(int errorCode, String deviceId,
			String extraData, short cmdId, short cmdIdx) {
		// Answers are only turned into Messages here, so that view and toast work happens in
		// onHandleMessage.
		switch(cmdId){
		case 0x89:
			Message msg = new Message();
			msg.what = ON_CONTROL_RESULT;
			msg.arg1 = errorCode;
			handler.sendMessage(msg);
			break;
		case 0xE0:
			int status = 0;//all outputs status
			// On an error or missing extra data the status stays 0, and onHandleMessage shows a
			// failure toast for the non-zero error code.
			if(errorCode==0 && extraData!=null){
				status = JsonParserPeripheralList.getDeviceStatus(extraData);
			}
			Log.i("control", "onSendCmdAnswer E_tsv_getDeviceStatus="+status);
			Message msg1 = new Message();
			msg1.what = ON_DEVSTATUS_RESULT;
			msg1.arg1 = errorCode;
			msg1.arg2 = status;
			handler.sendMessage(msg1);
			break;
			
		}
	}
	@Override
	public void onHandleMessage(Message msg) {
		switch(msg.what){
		// A successful control answer toasts "controlling" only if more than 2000 ms have passed
		// since the last relay change was shown. For example, a change shown at t and an answer at
		// t+500 give no toast. Because the timestamp starts at 0, the first answer always toasts.
		case ON_CONTROL_RESULT:
			long now = System.currentTimeMillis();
			if(msg.arg1!=0){
				MyAppContext.makeToast(R.string.fail);
			}
			else{
				if(now - showingControlTimestamp>2000)
					MyAppContext.makeToast(R.string.controlling);
			}
			break;
		case ON_DEVSTATUS_RESULT:
			if(msg.arg1!=0){
				MyAppContext.makeToast(R.string.fail);
			}
			else{
				int status = msg.arg2;
				Log.i("control", "ON_DEVSTATUS_RESULT");
				updateViewStatus(status);
				
				MyAppContext.makeToast(R.string.ok);
			}
			break;
		// A relay push updates the buttons and records the time that suppresses the next
		// "controlling" toast.
		case ON_DEVSTATUS_CHANGE:
			int status = msg.arg2;
			Log.i("control", "ON_DEVSTATUS_CHANGE");
			updateViewStatus(status);
			showingControlTimestamp = System.currentTimeMillis();
			MyAppContext.makeToast(R.string.control_ok);
			break;
        case CONNECT_CAMERA_OK:
            MyAppContext.makeToast(R.string.connect_ok);
            break;
        case CONNECT_CAMERA_PASS_ERR:
            MyAppContext.makeToast(R.string.toast_wifi_wrong_password);
            break;
        case CONNECT_CAMERA_TIMEOUT:
            MyAppContext.makeToast(R.string.timeout);
            break;
        // No-permission and exception results both open a message dialog rather than a toast.
        case CONNECT_CAMERA_NO_PER:
        case CONNECT_CAMERA_EXP:
            Utils.showMessage(FitDeviceTypeActivity.this, getString(R.string.connect_fail));
            break;
        default:
            break;
		}
	}

	@Override
	public void onRelayStatusChanged(String deviceGuid, int nodeId,
			int roomId, int deviceId, String domain, final int status) {
		// Only pushes for this device id on the currently selected node are shown; all others are
		// ignored.
		if(deviceGuid.equals(MyAppContext.getInstance().getCurrentNode().getGUID()) && deviceId==m_deviceId){
			Log.i("control", "onRelayStatusChanged status="+status);
			Message msg = new Message();
			msg.what = ON_DEVSTATUS_CHANGE;
			msg.arg1 = deviceId;
			msg.arg2 = status;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Lists every stored camera and marks the one currently linked to this device. The dialog is
	 * kept in alertDialog so that onItemClick can dismiss it.
	 */
	void showCameraList(){
		SqlLocalCameraLinkDevice sqllink = new SqlLocalCameraLinkDevice();
		int nCurCameraId = sqllink.getCameraIdOfDevice(MyAppContext.getInstance().getCurrentNode().getGUID(), m_deviceId);
	
		SqlCameraAccouts sql = new SqlCameraAccouts(this);
		List<CameraAccount> list = sql.getCameras();
		
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.onelistview, (ViewGroup)findViewById(R.id.layout_onelistview));
		
		ListView myListView=(ListView) layout.findViewById(R.id.mylistview);
		CameraInfoItemAdapter adapter = new CameraInfoItemAdapter(this);
		adapter.setData(list);
		adapter.setCurCameraId(nCurCameraId);
		myListView.setOnItemClickListener(this);
		myListView.setAdapter(adapter);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(layout);
		alertDialog=builder.create();
		alertDialog.show();
	}
	/**
	 * Starts streaming the chosen camera, stores the new device-to-camera link, then updates the
	 * fields that later snapshot taps use.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView myListView = (ListView)parent.findViewById(R.id.mylistview);
		CameraAccount account = (CameraAccount)myListView.getAdapter().getItem(position);
		imv_camera_shoot.setVisibility(View.GONE);
		switchCamera(account);
		SqlLocalCameraLinkDevice sqllink = new SqlLocalCameraLinkDevice();
		sqllink.updateCameraId(MyAppContext.getInstance().getCurrentNode().getGUID(), m_deviceId, account.camera_id);
		m_cameraId = account.camera_id;
		mCameraAccount = account;
		if(alertDialog!=null){
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	/**
	 * Runs off the UI thread. Any existing client is stopped first. It then waits one second
	 * before a new client is bound to the same surface and renderer. The thread holds the
	 * activity's lock, so camera threads and onDestroy take turns on mavclient.
	 */
	private void switchCamera(final CameraAccount account){
		if(account!=null){
	        if(msurface!=null){
				// The uid is captured before the thread starts; the thread reads the account
				// object passed in.
				final String uid = account.p2p_uid;
		        new Thread(){
		        	public void run(){
		        		synchronized(FitDeviceTypeActivity.this){
						if(isDestroyed())
							return;
						// With no client yet, one is built and started directly, with no stop or
						// pause.
						if(mavclient==null){
							mavclient = new AVClient();
							mavclient.setUserAccount("admin", account.password);
							mavclient.InitiaSurfaceView(msurface, mGLFRenderer);
							mavclient.setOnStatusChangeListener(FitDeviceTypeActivity.this);
			        		mavclient.restart(uid,account.lastStreamTyp, false);
						}
						else{
							mavclient.stopIpcamVideo();
							mavclient.stopIpcamAudio();
							mavclient.stop();
							try {
								// The lock is held during this pause, so onDestroy and other
								// camera threads wait until the new client is started.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mavclient = new AVClient();
							mavclient.setUserAccount("admin", account.password);
							mavclient.InitiaSurfaceView(msurface, mGLFRenderer);
							mavclient.setOnStatusChangeListener(FitDeviceTypeActivity.this);
							mavclient.restart(uid,account.lastStreamTyp, false);
						}
		        		}
		        	}
		        }.start();
	        }
		}
	}
	@Override
	public void onStreamFinished() {
	}
	@Override
	public void onResult(int result) {
		switch (result) {
        case 0:
            handler.sendEmptyMessage(CONNECT_CAMERA_OK);
            break;
        case 1:
            handler.sendEmptyMessage(CONNECT_CAMERA_PASS_ERR);
            break;
        case 2:
            handler.sendEmptyMessage(CONNECT_CAMERA_TIMEOUT);
            break;
        case 3:
            handler.sendEmptyMessage(CONNECT_CAMERA_NO_PER);
            break;
        case 4:
            handler.sendEmptyMessage(CONNECT_CAMERA_EXP);
            break;
        default:
            break;
		}
		
	}
	@Override
	public void onException() {
        // Reported the same way as result code 4.
        handler.sendEmptyMessage(CONNECT_CAMERA_EXP);
		
	}

	/**
	 * Uses fixed 480x320 metrics rather than the real display's. Each caller sets the EGL client
	 * version first, and this must run before any AVClient.InitiaSurfaceView call, which receives
	 * mGLFRenderer.
	 */
	private void InitSurfaceViewRender(){
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = 480;
		dm.heightPixels = 320;
		mGLFRenderer = new GLFrameRenderer(msurface, dm);
        msurface.setRenderer(mGLFRenderer);
	}
}
