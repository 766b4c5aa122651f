/*
 * Keeps at most one notification per type in a local SQLite table whose primary key is the type.
 * Callers build an instance with a Context, then insert, update, delete, clear or query items.
 * Each operation opens the database through the helper, does its work and closes it again, so no
 * connection stays open between calls.
 */
package com.qualelio.molevillage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class NotificationData {
	private static final String TAG = NotificationData.class.getSimpleName();
	
	static final String DATABASE = "notification.db";
	static final int VERSION = 1;
	static final String TABLE = "notification";
	
	public static final String C_TYPE = "type";
	public static final String C_TIME = "time";
	public static final String C_TITLE = "title";
	public static final String C_TEXT = "txt";
	
	/**
	 * Because type is the primary key, each table row is unique by type, and a second insert for
	 * an existing type is rejected rather than duplicated.
	 */
	private static final String DATABASE_CREATE = 
		"create table " + TABLE + " (" +
		C_TYPE + " integer primary key, " +
		C_TIME + " integer(64), " +
		C_TITLE + " text, " +
		C_TEXT + " text)";
	
	final DatabaseHelper dbHelper;
	
	/**
	 * Creates the table when the database file is first opened, and rebuilds it when VERSION
	 * differs from the stored version.
	 */
	class DatabaseHelper extends SQLiteOpenHelper{
		public DatabaseHelper(Context context){
			super(context, DATABASE, null, VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "Creating database: " + DATABASE);
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops and recreates the table, so raising VERSION erases every stored
			// notification.
			db.execSQL("drop table " + TABLE);
			onCreate(db);
		}
	}

	public NotificationData(Context context) {
		dbHelper = new DatabaseHelper(context);
		Log.i(TAG, "Initialized data");
	}
	
	public void close(){
		dbHelper.close();
	}

	/**
	 * Adds a new row only. SQLiteDatabase.insert reports a conflict on an existing type by
	 * returning -1 rather than throwing, so use update to change an existing type.
	 */
	public void insert(NotificationItem item){
		ContentValues newValues = new ContentValues();
		newValues.put(C_TYPE, item.type);
		newValues.put(C_TIME, item.time);
		newValues.put(C_TITLE, item.title);
		newValues.put(C_TEXT, item.text);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(TABLE, null, newValues);
		db.close();
	}
	
	/**
	 * Rewrites the row whose type matches item.type. If no row has that type, nothing is written
	 * and no row is added.
	 */
	public void update(NotificationItem item){
		ContentValues newValues = new ContentValues();
		newValues.put(C_TYPE, item.type);
		newValues.put(C_TIME, item.time);
		newValues.put(C_TITLE, item.title);
		newValues.put(C_TEXT, item.text);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The type is an int, so the concatenated where clause is a plain numeric comparison such
		// as "type=3".
		String where = C_TYPE + "=" + item.type;
		db.update(TABLE, newValues, where, null);
		db.close();
	}
	
	public void delete(int type){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = C_TYPE + "=" + type;
		db.delete(TABLE, where, null);
		db.close();
	}
	
	/**
	 * Deletes every row but keeps the table itself.
	 */
	public void clear(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}
	
	/**
	 * Returns the item stored for the type, or null when there is none. The primary key means at
	 * most one row can match.
	 */
	public NotificationItem query(int type){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = C_TYPE + "=" + type;
		Cursor result = db.query(TABLE, null, where, null, null, null, null);
		// A null projection selects all columns, so all four indexes are found before any row is
		// read.
		int typeCol = result.getColumnIndex(C_TYPE);
		int timeCol = result.getColumnIndex(C_TIME);
		int titleCol = result.getColumnIndex(C_TITLE);
		int textCol = result.getColumnIndex(C_TEXT);
		
		NotificationItem returnData = null;
		if(result.moveToNext()){
			int resultType = result.getInt(typeCol);
			long resultTime = result.getLong(timeCol);
			String resultTitle = result.getString(titleCol);
			String resultText = result.getString(textCol);
			
			returnData = new NotificationItem(resultType, resultTime, resultTitle, resultText);
		}
		result.close();
		db.close();
		return returnData;
	}
	
	/**
	 * Returns every row in whatever order SQLite yields, since no orderBy is given. An empty table
	 * gives an empty list, never null.
	 */
	public ArrayList<NotificationItem> queryAll(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor result = db.query(TABLE, null, null, null, null, null, null);
		int typeCol = result.getColumnIndex(C_TYPE);
		int timeCol = result.getColumnIndex(C_TIME);
		int titleCol = result.getColumnIndex(C_TITLE);
		int textCol = result.getColumnIndex(C_TEXT);
		
		ArrayList<NotificationItem> returnData = new ArrayList<NotificationItem>();
		while(result.moveToNext()){
			int type = result.getInt(typeCol);
			long time = result.getLong(timeCol);
			String title = result.getString(titleCol);
			String text = result.getString(textCol);
			
			returnData.add(new NotificationItem(type, time, title, text));
		}
		result.close();
		db.close();
		
		return returnData;
	}
}
