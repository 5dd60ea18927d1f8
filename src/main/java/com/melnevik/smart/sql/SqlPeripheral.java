package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.DeviceSensor;

/**
 * Keeps the peripherals of a user's hubs in table tPeripheral, one row per user, GUID and
 * peripheral index, so that learned keys (mask and priv) last.
 */
public class SqlPeripheral extends DatabaseSync {
	private String m_tableName = "tPeripheral";
	private String m_userId;

	public SqlPeripheral(Context context, String userId) {
		m_userId = userId;
	}

	//保存外设：已有记录则覆盖
	public void updatePeripheral(DeviceSensor dev, String guid) {
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		synchronized (lock) {
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + m_tableName
						+ " (userId TEXT, GUID TEXT, idx INTEGER, name TEXT, mask INTEGER, priv TEXT, PRIMARY KEY (userId, GUID, idx))");
				ContentValues cv = new ContentValues();
				cv.put("userId", m_userId);
				cv.put("GUID", guid);
				cv.put("idx", dev.index);
				cv.put("name", dev.name);
				cv.put("mask", dev.mask);
				cv.put("priv", dev.priv);
				db.insertWithOnConflict(m_tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Exception e) {
				Log.i("sql", "updatePeripheral failed");
			}
			db.close();
		}
	}
}
