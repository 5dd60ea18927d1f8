package com.melnevik.smarthome2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceNode;

import tsvClient.pkg.clientJNI;

/**
 * Base of the screens that talk to the current hub: sendXmlCmd sends a command on a worker
 * thread and hands the answer to onSendCmdAnswer; handler delivers messages to onHandleMessage on
 * the main thread.
 */
public class BaseActivity extends Activity {
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	public void onHandleMessage(Message msg) {
	}

	public void sendXmlCmd(final int cmd, final int cmdIdx, final String text) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceNode node = MyAppContext.getInstance().getCurrentNode();
				String guid = node == null ? null : node.getGUID();
				int errorCode = clientJNI.TSV_C_SendXmlCmd(MyAppContext.getInstance().hLoginId, guid, cmd, text, 5000);
				onSendCmdAnswer(errorCode, guid, clientJNI.TSV_C_GetSendCmdReturnStr(), (short) cmd, (short) cmdIdx);
			}
		}).start();
	}

	public void onSendCmdAnswer(int errorCode, String deviceId, String extraData, short cmdId, short cmdIdx) {
	}
}
