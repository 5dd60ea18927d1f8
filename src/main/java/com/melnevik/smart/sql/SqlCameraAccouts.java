/*
 * Stores camera accounts in a SQLite table in the SqlOp.DATABASE_NAME database and converts
 * between table rows and CameraAccount objects. Each public operation opens the database through
 * the application context, runs its statements inside the lock inherited from DatabaseSync, and
 * closes the database before returning. Most methods first call createTable so the table exists;
 * the delete and clear methods skip that step. Whenever this class writes a password it passes it
 * through DesUtils.encrypt, and reads pass it back through DesUtils.decrypt. The ID column holds
 * CameraAccount.camera_id, and single-row reads, updates and deletes all select by it.
 */
package com.melnevik.smart.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.data.DesUtils;

import java.util.LinkedList;
import java.util.List;

public class SqlCameraAccouts  extends DatabaseSync {
	/**
	 * Table name shared by createTable, tabbleIsExist and every query in this class.
	 */
	String m_tableName = "tcameraccountv2";
	String m_userId;
	public SqlCameraAccouts(Context context)
	{
	}
	public void setUserId(String userid) {
		m_userId = userid;
	}
	//创建数据库表
	public void createTable(SQLiteDatabase db)
	{
		// The existence check runs outside the lock, so two threads can both see false; the second
		// CREATE TABLE then throws and is only printed below.
		boolean is_exist = tabbleIsExist(db, MyAppContext.getInstance(), m_tableName);
		if(is_exist)return;
		synchronized (lock) {
			//1, 生成sql
			String sql = "CREATE TABLE " + m_tableName + " ("
					+ "ID INTEGER PRIMARY KEY, name, p2p_type, p2p_uid, password, " +
					"screenshoot_fileName,online, streamType"
					+ ")";
			
			//2 执行sql
	        try {
	        	// Only ID has a declared type: INTEGER PRIMARY KEY makes it the rowid, so IDs must
	        	// be unique. The other columns are typeless and keep whatever type ContentValues
	        	// supplies.
	        	db.execSQL(sql);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	//获取 本地 摄像机数据库
	public List<CameraAccount> getCameras()
	{         
		// Stays empty when the table has no rows.
		List<CameraAccount> devs = new LinkedList<CameraAccount>(); 
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		
        createTable(db);

		synchronized (lock) {
			//1, 生成sql
			String sql = "SELECT * FROM " + m_tableName;
			Log.i("sql", sql);
			//2 执行sql
	        try {
	        	DesUtils des = new DesUtils();
				Cursor c = db.rawQuery(sql, null);  	
				while (c.moveToNext()) {
					CameraAccount record = new CameraAccount();

					record.camera_id = c.getInt(c.getColumnIndex("ID"));
					record.camera_name = c.getString(c.getColumnIndex("name"));
					record.p2p_uid = c.getString(c.getColumnIndex("p2p_uid"));
					record.p2p_type = c.getInt(c.getColumnIndex("p2p_type"));
					// Stored passwords are encrypted, so each one is decrypted before it is handed
					// to callers.
					record.password = des.decrypt(c.getString(c.getColumnIndex("password")));
					record.screenshoot_fileName = c.getString(c.getColumnIndex("screenshoot_fileName"));
					record.online = c.getInt(c.getColumnIndex("online"));
					record.lastStreamTyp = c.getInt(c.getColumnIndex("streamType"));
					devs.add(record);

					Log.i("sql", "camear id=" + record.camera_id + " name=" + record.camera_name + " p2p_type=" + record.p2p_type);
				}
				c.close();
				
			} catch (Exception e) {

				e.printStackTrace();
			}
	        db.close();
		}
		

    	
        // If an exception stops the loop, the list holds only the rows mapped before the failure.
        return devs;
	}
	
	//获取 本地 摄像机数据库，按摄像机id
	public CameraAccount getCamera(int camera_id)
	{
		// Remains null when no row has this ID or the query fails before the first row.
		CameraAccount record = null;
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		
        createTable(db);

		synchronized (lock) {
			//1, 生成sql
			String sql = "SELECT * FROM " + m_tableName + " where ID=" + camera_id;
			Log.i("sql", sql);
			//2 执行sql
	        try {
	        	DesUtils des = new DesUtils();
				Cursor c = db.rawQuery(sql, null);  	
				// ID is the primary key, so this loop runs at most once.
				while (c.moveToNext()) {
					record = new CameraAccount();

					record.camera_id = c.getInt(c.getColumnIndex("ID"));
					record.camera_name = c.getString(c.getColumnIndex("name"));
					record.p2p_uid = c.getString(c.getColumnIndex("p2p_uid"));
					record.p2p_type = c.getInt(c.getColumnIndex("p2p_type"));
					record.password = des.decrypt(c.getString(c.getColumnIndex("password")));
					record.screenshoot_fileName = c.getString(c.getColumnIndex("screenshoot_fileName"));
					record.online = c.getInt(c.getColumnIndex("online"));
					record.lastStreamTyp = c.getInt(c.getColumnIndex("streamType"));

					Log.i("sql", "camear id=" + record.camera_id + " name=" + record.camera_name + " p2p_type=" + record.p2p_type);
					
				}
				c.close();
				
			} catch (Exception e) {

				e.printStackTrace();
			}
	        db.close();
		}
		

    	
        // Null means not found, so callers must check it.
        return record;
	}
	
	//重置 本地 摄像机设备db,并执行插入devlist
	public void resetCameras(List<CameraAccount> devlist)
	{           
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		
        createTable(db);

		// Every existing row is deleted before inserting, so afterwards the table holds only the
		// devlist entries whose insert succeeds.
		synchronized (lock) {
	    	//0 清空表
			db.delete(m_tableName, null, null);
			
			//2 执行sql
	        try 
	        {
	        	DesUtils des = new DesUtils();
		    	for (CameraAccount dev : devlist){
		    		//create record
		    		ContentValues cv = new ContentValues();
		     	  	// ID is written explicitly so the stored row keeps the caller's camera_id
		     	  	// instead of a generated one.
		     	  	cv.put("ID", dev.camera_id);
		     	  	cv.put("name", dev.camera_name);
		     	  	cv.put("p2p_type", dev.p2p_type);
		     	  	cv.put("p2p_uid", dev.p2p_uid);
		     	  	cv.put("password", des.encrypt(dev.password));
		     	  	cv.put("screenshoot_fileName", dev.screenshoot_fileName);
		     	  	cv.put("online", dev.online);
		     	  	cv.put("streamType", dev.lastStreamTyp);
		     	  	
		     	    Log.i("sql", "insert DeviceSensor ..");
		     	  	
		     	  	try{
		     	  		// insert returns -1 on a constraint failure rather than throwing. For
		     	  		// example, with two entries whose camera_id is 5, the first is stored and
		     	  		// the second is silently dropped.
		     	  		db.insert(m_tableName, null, cv);

		     	  	}catch(Exception err){
		     	  		Log.i("sql", "insert DeviceSensor failed");
		     	  	}
		     	  
		     	  	
		    	}
		    	
			} catch (Exception e) {

				e.printStackTrace();
			}
	        db.close();
		}
	}
	
	//插入
	public boolean insertCamera(CameraAccount dev)
	{
		SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
		
        createTable(db);
        
        Log.i("sql", dev.camera_id + " " + dev.camera_name + " " + dev.p2p_type + " " + dev.p2p_uid + " " + dev.screenshoot_fileName);

		synchronized (lock) {
			//2 执行sql
	        try 
	        {
	        	DesUtils des = new DesUtils();
	    		//create record
	    		ContentValues cv = new ContentValues();
	     	  	cv.put("ID", dev.camera_id);
	     	  	cv.put("name", dev.camera_name);
	     	  	cv.put("p2p_type", dev.p2p_type);
	     	  	cv.put("p2p_uid", dev.p2p_uid);
	     	  	cv.put("password", des.encrypt(dev.password));
	     	  	cv.put("screenshoot_fileName", dev.screenshoot_fileName);
	     	  	cv.put("online", dev.online);
	     	  	cv.put("streamType", dev.lastStreamTyp);

	     	  	// insertOrThrow throws on a duplicate ID, which the catch turns into a false
	     	  	// result.
	     	  	db.insertOrThrow(m_tableName, null, cv);
	     	  	

	     	  
			} catch (Exception e) {
				// The database is closed here as well, because the early return skips the close
				// below.
				db.close();
				Log.i("sql", "insertCamera failed");
				return false;
			}
	        db.close();
		}

		return true;
	}
	
	public void updateCamera(CameraAccount dev){
	    SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
	    
	    createTable(db);
	    
	    Log.i("sql", "updateCamera");

		synchronized (lock) {
		    //ID=dev.camera_id
		    String whereClause = "ID=?";
		    //修改的条件
		    String[] whereArgs = {String.valueOf(dev.camera_id)};
		    //2 执行sql
	        try 
	        {
	        	DesUtils des = new DesUtils();
	        	//创建ContentValues对象，创建内容
	    		ContentValues cv = new ContentValues();
	     	  	// ID is left out of the values; it only selects the row through whereArgs.
	     	  	cv.put("name", dev.camera_name);
	     	  	cv.put("p2p_type", dev.p2p_type);
	     	  	cv.put("p2p_uid", dev.p2p_uid);
	     	  	cv.put("password", des.encrypt(dev.password));
	     	  	cv.put("screenshoot_fileName", dev.screenshoot_fileName);
	     	  	cv.put("online", dev.online);
	     	  	cv.put("streamType", dev.lastStreamTyp);

	     	  	// When no row has this ID, nothing changes and no row is added.
	     	  	db.update(m_tableName, cv, whereClause, whereArgs);
			} catch (Exception e) {

				e.printStackTrace();
			}
	        db.close();
		}
	}
	
	/**
	 * Only dev.camera_id is used to pick the row. createTable is not called here, so if the table
	 * is missing, execSQL throws and the empty catch drops the error.
	 */
	public void deleteCamera(CameraAccount dev, String deviceId) {
		synchronized (lock) {
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			
			//1, 生成sql
			String sql = "DELETE FROM " + m_tableName + " WHERE ID=" + dev.camera_id;

			Log.i("sql", sql);
			//2 执行sql
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				
			}
			db.close();
		}

	}
	
	/**
	 * index is matched against the ID column. For example, deleteCamera(7) removes the row whose
	 * ID is 7, not the eighth row.
	 */
	public void deleteCamera(int  index) {
		synchronized (lock) {
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			
			//1, 生成sql
			String sql = "DELETE FROM " + m_tableName + " WHERE ID=" + index;

			Log.i("sql", sql);
			//2 执行sql
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				
			}
			db.close();

		}

	}
	
	/* 
	* 判断 某一 张表是否存在 
	* @param tableName 表名 
	*/ 
	public boolean tabbleIsExist(SQLiteDatabase db, Context context, String tableName)
	{
	   boolean result = false; 
	   if(tableName == null){ 
	    return false; 
	   } 
	   Cursor cursor = null; 
	   try { 
	    // Counts sqlite_master entries of type table with the trimmed name, and reports true when
	    // the count is above zero.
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
	    // Any query error is reported as "absent", which makes createTable try to create the
	    // table.
	    return false; 
	   } 
	  
	   return result; 
	}
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void clearCameras() {
		synchronized (lock) {
			SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
			
			//1, 生成sql
			String sql = "DELETE FROM " + m_tableName;

			Log.i("sql", sql);
			//2 执行sql
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				
			}
			db.close();
		}

	}


	/**
	 * Marks every stored camera offline by writing online = 0 to all rows.
	 */
	public void resetCameraOnline(){
	    SQLiteDatabase db = MyAppContext.getInstance().openOrCreateDatabase(SqlOp.DATABASE_NAME, Context.MODE_PRIVATE, null);
	    
	    createTable(db);
	    
	    Log.i("sql", "updateCamera");

		synchronized (lock) {
		    //修改的条件
		    String[] whereArgs = {};
		    //2 执行sql
	        try 
	        {
	        	//创建ContentValues对象，创建内容
	    		ContentValues cv = new ContentValues();
	     	  	cv.put("online", 0);
	     	  	
	     	
	    	   	// 空条件：更新所有记录
	    	   	db.update(m_tableName, cv,"",whereArgs);

			} catch (Exception e) {

				e.printStackTrace();
			}
	        db.close();
		}
	}
	
}
