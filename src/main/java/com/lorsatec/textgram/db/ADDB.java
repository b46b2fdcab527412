/*
 * Stores ad records in a local SQLite database named "ad", at schema version 1, in one table whose
 * columns mirror the fields of AD.ADModel. ADModelToContentValues and parse convert between a
 * model and a row, and parse reads by column position, so it depends on the column order that
 * onCreate declares.
 */
package com.lorsatec.textgram.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsatec.textgram.ad.AD;

public class ADDB extends SQLiteOpenHelper {
	private String mAdTableName = "ad";
	private Context mContext;
	public ADDB(Context context) {
		super(context, "ad", null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + mAdTableName
				+ " (id integer primary key autoincrement,adid integer unique, picurl text,linkurl text,picid integer,weight integer,tag integer default 0)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * The primary key id is left out so SQLite assigns it, and tag is not set, so new rows take
	 * its default of 0.
	 */
	public void ADModelToContentValues(AD.ADModel model,ContentValues values){
		values.put("adid", model.id);
		values.put("picurl", model.picUrl);
		values.put("linkurl", model.linkUrl);
		values.put("picid", model.picId);
		values.put("weight", model.weight);
	}
	
	/**
	 * Expects a cursor over every column in table order, as from select *. Index 0 (the
	 * autoincrement id) is skipped, so adid is read from 1 and weight from 5, and tag at 6 is
	 * never read.
	 */
	public AD.ADModel parse(Cursor cursor){
		AD.ADModel ad = new AD.ADModel();
		ad.id = cursor.getInt(1);
		ad.picUrl = cursor.getString(2);
		ad.linkUrl = cursor.getString(3);
		ad.picId = cursor.getInt(4);
		ad.weight = cursor.getInt(5);
		return ad;
	}

	public String getAdTableName() {
		return mAdTableName;
	}
	
}
