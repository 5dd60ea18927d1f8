/*
 * Lets the user add a camera. updateParam validates the form and copies it into mCameraAccount,
 * saveCamera fetches the camera's record from the server on a worker thread, and onHandleMessage
 * stores the account in the local database when the server's id matches. The worker reports back
 * only through handler, with HTTP_OK carrying the response body or with HTTP_FAIL.
 */
package com.melnevik.smarthome2;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnevik.config.Constant;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.smart.xmlparser.JsonParserHttpData;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class AddCameraActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes that the worker thread posts to handler.
	 */
	private static final int HTTP_OK = 1;
	private static final int HTTP_FAIL = 2;
	ImageView backtolast=null;
	ImageView imv_save =null;
	EditText ed_camera_id = null;
	EditText ed_camera_name = null;
	EditText ed_camera_password = null;
	CameraAccount mCameraAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_add_camera);
		ed_camera_id = (EditText)findViewById(R.id.ed_camera_id);
		ed_camera_name = (EditText)findViewById(R.id.ed_camera_name);
		ed_camera_password = (EditText)findViewById(R.id.ed_camera_password);
		imv_save = (ImageView)findViewById(R.id.imv_save);
		backtolast = (ImageView)findViewById(R.id.backtolast);
		imv_save.setOnClickListener(this);
		backtolast.setOnClickListener(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backtolast:
			finish();			
			break;
		case R.id.imv_save:
			saveCamera();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Starts a new CameraAccount on each call. It returns true only when id and name are
	 * non-empty, the password is non-empty and the id parses as an int. For example, id "12a"
	 * throws NumberFormatException, which shows an invalidinput toast and returns false.
	 */
	private boolean updateParam(){
		boolean ret = false;
		mCameraAccount = new CameraAccount();
		if(ed_camera_id.getText().length() !=0 && ed_camera_name.getText().length() !=0){
			if(ed_camera_password.getText().length()==0){
				MyAppContext.makeToast(R.string.pleaseenterpassword);
			}else{
				mCameraAccount.password = ed_camera_password.getText().toString();
				try {
					mCameraAccount.camera_id = Integer.parseInt(ed_camera_id.getText().toString());
				} catch (NumberFormatException e) {
					MyAppContext.makeToast(R.string.invalidinput);
					return false;
				}
				mCameraAccount.camera_name = ed_camera_name.getText().toString();
				mCameraAccount.screenshoot_fileName = "default_camera";
				ret = true;
			}
			
		}else{
			MyAppContext.makeToast(R.string.invalidinput);
		}
		return ret;
	}
	private void saveCamera(){
		if(updateParam()){
			new Thread(
					new Runnable(){

						@Override
						public void run() {
							// Runs off the UI thread because the HTTP call blocks. The URL uses
							// mCameraAccount.camera_id as it reads when run starts.
							String getCameraUrl = "http://"+Constant.SERVER_ADDR+":8080/IPC/getIpcInfo.php?ipcid="+mCameraAccount.camera_id;
							HttpClient httpClient=new HttpClient();
							// Both the connect wait and the socket read are capped at 5000 ms, so
							// an unreachable server ends in an IOException and HTTP_FAIL instead
							// of holding the thread.
							httpClient.getHttpConnectionManager().getParams().setSoTimeout(5000);
							httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
							GetMethod gm=new GetMethod(getCameraUrl);
							try {
								Log.i("http", "execute http GET:"+getCameraUrl);
								if(httpClient.executeMethod(gm)==HttpStatus.SC_OK){
									byte[] response=gm.getResponseBody();	        			   
									Message msg=new Message();
									msg.what=HTTP_OK;
									Bundle bundle=new Bundle();
									// new String(response) decodes with the platform default
									// charset.
									bundle.putString("response", new String(response));
									Log.i("http", "response string"+new String(response));
									msg.setData(bundle);
									handler.sendMessage(msg);    
								}else{
									handler.sendEmptyMessage(HTTP_FAIL);       
								}
							} catch (HttpException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(HTTP_FAIL);    
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(HTTP_FAIL);    
							}
							// Reached after success and after either caught exception.
							gm.releaseConnection();
						}
				
			}).start();
		}
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case HTTP_OK:
			try {
				// Rebuilds mCameraAccount from what the form fields hold now, before the server
				// data is merged in.
				updateParam();
				CameraAccount serverAccount = JsonParserHttpData.getCameraAccount(msg.getData().getString("response"));
				// The account is stored only if the server returned a nonzero id equal to the one
				// typed. For example, typed 12 with server 12 passes, while server 0 or 13 gives
				// the fail toast.
				if(serverAccount!=null && serverAccount.camera_id !=0 && (mCameraAccount.camera_id == serverAccount.camera_id)){
					mCameraAccount.p2p_type = serverAccount.p2p_type;
					mCameraAccount.p2p_uid = serverAccount.p2p_uid;
					mCameraAccount.lastStreamTyp = 1;
					SqlCameraAccouts sql = new SqlCameraAccouts(this);
					boolean insertRet =sql.insertCamera(mCameraAccount);
					if(insertRet){
						MyAppContext.makeToast(R.string.ok);
						// Only a successful insert sets a result and finishes. Every failure path
						// leaves the activity open for another try.
						setResult(0);
						finish();
					}else{
						// A failed insert is reported as already_exist when a camera with that id
						// is already stored, and otherwise as a plain fail.
						if(sql.getCamera(mCameraAccount.camera_id) != null){
							MyAppContext.makeToast(R.string.already_exist);
						}else{
							MyAppContext.makeToast(R.string.fail);
						}
					}
				}else{
					MyAppContext.makeToast(R.string.fail);
				}
				
				
			} catch (Exception e) {
				// Any exception lands here and shows the fail toast, including a malformed
				// response rejected by getCameraAccount.
				MyAppContext.makeToast(R.string.fail);
				e.printStackTrace();
			}
			
			
			break;
		case HTTP_FAIL:
			MyAppContext.makeToast(R.string.fail);
			break;
		default:
			break;
		}
	}
	
}
