/*
 * Keeps a link table that maps a device GUID plus a peripheral index to a camera ID, stored in the
 * SqlOp.DATABASE_NAME database. Each method opens the database, makes sure the table exists
 * through createTable, runs its statement inside the lock from DatabaseSync, and closes the
 * database. The table has no key, so one (GUID, peripheral_id) pair can appear in several rows.
 * getCameraIdOfDevice reads the first matching row, and updateCameraId collapses duplicates back
 * to a single row.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;

public class SqlLocalCameraLinkDevice   extends DatabaseSync {
	 private String m_tableName = "tDeviceLinkCamera";
	
	//创建数据库表
	public void createTable(SQLiteDatabase db)
	{
		boolean is_exist = tabbleIsExist(db, MyAppContext.getInstance(), m_tableName);
		if(is_exist)return;
		synchronized (lock) {
			//1, 生成sql
			String sql = "CREATE TABLE " + m_tableName + " ("
					+ "GUID , peripheral_id INTEGER, camera_id INTEGER"
					+ ")";
			
			//2 执行sql
	        try {
	        	// GUID is typeless and the two IDs are INTEGER. There is no primary key or unique
	        	// constraint, so duplicate pairs are allowed.
	        	db.execSQL(sql);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	//获取 设备外设关联的摄像机id
	public int getCameraIdOfDevice(String strGuid, int nPeripheralIndex)
	{         
		// Returns 0 when no link matches or the query fails.
		int camera_id=0;
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		
        createTable(db);

		synchronized (lock) {
			String sql = "SELECT * FROM " + m_tableName + " where GUID=? and peripheral_id=?";
			String[] selectionArgs = {strGuid, String.valueOf(nPeripheralIndex)};
			Log.i("sql", sql);
			//2 执行sql
	        try {
	        	
	        	// strGuid and the peripheral index are bound to the two placeholders in order.
	        	Cursor c = db.rawQuery(sql, selectionArgs);  

				// Only the first matching row is read; any further duplicates are ignored.
				if (c.moveToNext()) 
					camera_id = c.getInt(c.getColumnIndex("camera_id"));								 
				c.close();
				
			} catch (Exception e) {

				e.printStackTrace();
			}
	        db.close();
		}
		

    	
        return camera_id;
	}
	
	
	//插入
	public boolean insertCameraLinkPeripheral(String GUID, int nPeripheralId, int nCameraId)
	{
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		
        createTable(db);

		synchronized (lock) {
			//2 执行sql
	        try 
	        {
	    		//create record
	    		ContentValues cv = new ContentValues();
	     	  	cv.put("GUID", GUID);
	     	  	cv.put("peripheral_id", nPeripheralId);
	     	  	cv.put("camera_id", nCameraId);
	     	  
	     	  	// No existing row is checked, so calling this twice for the same pair leaves two
	     	  	// rows. The row id returned by insert is not examined, so true only means that no
	     	  	// exception escaped.
	     	  	db.insert(m_tableName, null, cv);
	     	  	
	     	  
			} catch (Exception e) {
				db.close();
				Log.i("sql", "insert CameraLinkPeripheral failed");
				return false;
			}
	        db.close();
		}

		return true;
	}

	 /**
	  * Removes every link that points at camera_id, whatever its GUID or peripheral.
	  */
	 public void deleteCameraRecords(int camera_id){
		 SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		 
		 createTable(db);
		    
		    String whereClause = "camera_id=?";
		    String[] whereArgs = {String.valueOf(camera_id)};
		    
		    
			synchronized (lock) {
		        try 
		        {
		        	
		        	db.delete(m_tableName, whereClause, whereArgs);
			    	
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		    // The close runs after the lock is released.
		    db.close();
		 
	 }
	 
		public void updateCameraId(String GUID, int nPeripheralId, int nCameraId){
		    SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		    
		    createTable(db);
		    
		    Log.i("sql", "updateCameraId GUID="+GUID+" peripheral_id="+nPeripheralId+" CameraId="+nCameraId);

			synchronized (lock) {
			    String whereClause = "GUID=? AND peripheral_id=?";//修改的条件  
			    String[] whereArgs = {GUID,String.valueOf(nPeripheralId)};
			    //2 执行sql
		        try 
		        {
		        	// The SELECT uses the same placeholders in the same order as whereClause, so
		        	// whereArgs also serves as its selection arguments.
		        	String sql = "SELECT * FROM " + m_tableName + " where GUID=? and peripheral_id=?";	    		
		    		//创建ContentValues对象，创建内容
		    		ContentValues cv = new ContentValues();
		     	  	cv.put("GUID", GUID);
		     	  	cv.put("camera_id", nCameraId);
		     	  	cv.put("peripheral_id", nPeripheralId);
		     	  	Cursor c = db.rawQuery(sql, whereArgs);
		          	// With one match the row is updated and with none a row is inserted. With more
		          	// than one, for example two rows for (g, 3), both are deleted and a single row
		          	// carrying nCameraId is inserted.
		          	if(c.getCount() == 1)
		         		db.update(m_tableName, cv, whereClause, whereArgs);
		     	  	else if(c.getCount() == 0)
		     	  		db.insert(m_tableName, null, cv);	
		     	  	else{
		     	  		db.delete(m_tableName, whereClause,whereArgs);
		     	  		db.insert(m_tableName, null, cv);	
		     	  	}
		     	  	c.close();
		     	 
				} catch (Exception e) {

					e.printStackTrace();
				}
		        db.close();
			}
		}

		/**
		 * Same check as in SqlCameraAccouts: it counts sqlite_master tables with the trimmed name
		 * and returns false on a null name or any error.
		 */
		public boolean tabbleIsExist(SQLiteDatabase db, Context context, String tableName)
		{
		   boolean result = false; 
		   if(tableName == null){ 
		    return false; 
		   } 
		   Cursor cursor = null; 
		   try { 
		    String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"+tableName.trim()+"' "; 
		    cursor = db.rawQuery(sql, null); 
		    if(cursor.moveToNext()){ 
		     int count = cursor.getInt(0); 
		     if(count>0){ 
		      result = true; 
		     } 
		    } 
		    cursor.close();
		    
		   } catch (Exception e) { 
		    return false; 
		   } 
		  
		   return result; 
		}
}
