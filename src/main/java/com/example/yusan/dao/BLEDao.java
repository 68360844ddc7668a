/*
 * Reads and writes Bluetooth LE device rows in the table BLE, with columns _id, address, name,
 * state and icon, through a shared DBHelper. Each method asks the helper for a database, stores it
 * in db, and works on rows matched by address. The update methods report whether any row changed.
 * closedb closes whichever database was stored last.
 */
package com.example.yusan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.yusan.db.DBHelper;
import com.example.yusan.entity.BLEInfo;

public class BLEDao {
	/**
	 * Obtained through getInstance, not built per DAO.
	 */
	DBHelper dbHelper;
	/**
	 * Reassigned by every query or update method, and it is what closedb closes.
	 */
	SQLiteDatabase db;
	
	public BLEDao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}
	
	public void closedb(){
		db.close();
	}
	public boolean add(BLEInfo bleinfo){
		boolean result =Boolean.FALSE;
		db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("address", bleinfo.address);
			values.put("name", bleinfo.name);
			values.put("state", bleinfo.state);
			values.put("icon", bleinfo.icon);
			// insert returns the new row id, or -1 on failure, so only a positive id counts as
			// success; "_id" is the column set to NULL if values were empty.
			if (db.insert("BLE", "_id", values)>0) {
				result = true;
			}
		}
		return result;
	}
	
	public BLEInfo getBleInfoByAddress(String address){
		BLEInfo bleinfo = null;
		db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Returns the first matching row only; it stays null when no row has this address.
			Cursor cs = db.query("BLE", new String[]{"*"}," address = ? ", new String[]{address}, null, null, null);
			if (cs!=null&&cs.getCount()>0) {
				while (cs.moveToNext()) {
					int _id = cs.getInt(cs.getColumnIndex("_id"));
					String address2 = cs.getString(cs.getColumnIndex("address"));
					String name = cs.getString(cs.getColumnIndex("name"));
					String state = cs.getString(cs.getColumnIndex("state"));
					int icon = cs.getInt(cs.getColumnIndex("icon"));
					bleinfo = new BLEInfo(_id, address2, name, state, icon);
					break;
				}
			}
			if (cs != null) {
				cs.close();
			}
		}
		return bleinfo;
	}
	
	/**
	 * Returns true when at least one row has this address. The cursor is closed on every path.
	 */
	public Boolean queryAddress(String address){
		db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// A null projection fetches every column; only whether a row exists is used.
			Cursor cs = db.query("BLE", null," address = ? ", new String[]{address}, null, null, null);
			if (cs!=null&&cs.getCount()>0) {
				if (cs.moveToNext()) {
					cs.close();
					return true;
				}else {
					cs.close();
				}
			} else if (cs != null) {
				cs.close();
			}
		}
		return false;
	}
	//更新ble的状态
	public boolean updateState(String address,String state){
		// Starts true and turns false when the database isn't open or no row matched; an unknown
		// address updates 0 rows, so the result is false.
		boolean result = Boolean.TRUE;
		db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("state", state);
			int r = db.update("BLE", cv, " address = ?  ", new String[]{address});
			if (r<=0) {
				result = false;
			}
		}else {
			result = false;
		}
		return result;
	}
	//更新所有状态为断开
	public boolean updateAllState(){
		boolean result = Boolean.FALSE;
		db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			// The value written marks a device as disconnected.
			cv.put("state", "断开");
			// A null where clause updates every row; the result is false only when the table is
			// empty.
			int r = db.update("BLE", cv, null, null);
			if (r>0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Changes only name and icon by address, leaving state as it is; the result follows the same
	 * rules as updateState.
	 */
	public boolean update(String address,String name,int icon){
		boolean result = Boolean.TRUE;
		db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("icon", icon);
			int r = db.update("BLE", cv, " address = ?  ", new String[]{address});
			if (r<=0) {
				result = false;
			}
		}else {
			result = false;
		}
		return result;
	}
}
