/*
 * Creates the app's SQLite database through one shared helper; on first creation it builds a BLE
 * table with address, name and state text columns and an icon column checked to lie between 0 and
 * 5.
 */
package com.example.yusan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//数据获取
public class DBHelper extends SQLiteOpenHelper {
	
	static DBHelper dbHelper;
	static String DATANAME="BLEDATA";
	static int VERSION=1;
	
	private DBHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);	
	}
	/**
	 * Double-checked locking makes one instance; the first caller's context is the one kept, and
	 * contexts passed later are ignored.
	 */
	public static DBHelper getInstance(Context context){
		if (dbHelper==null) {
			synchronized (DBHelper.class) {
				if (dbHelper == null) {
					System.out.println("============dbHelper来了么");
					dbHelper=new DBHelper(context,DATANAME, null, VERSION);
				}
			}
			
		}
		return dbHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("========来了么");
		String sql = "create table " + "BLE" + "(_id " + "Integer primary key autoincrement,"
				+ "address text,name text,state text,icon real"
				+ " check("+"icon"+">=0 and "+"icon"+"<=5))";
	        db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
