/*
 * Keeps image URLs grouped under a social-network name in a separate SQLite database reached
 * through a lazily created, synchronized singleton. insert appends one row at a time, delete
 * clears every row for one name, and selectAllUrl reads one name's URLs back. dataCount and
 * getPageCount size the whole table into pages of EVERY_PAGE_COUNT. Each method opens the database
 * and closes it before returning.
 */
package com.lorsatec.textgram.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SnsImagesDbHelper extends SQLiteOpenHelper {
	public static final String SPACE = " ";
	public static final String DOT = ",";
	public static final String ID = "_id";
	public static final String SNSNAME = "snsname";
	public static final String IMAGES = "images";
	public static final String IMGURL = "imgurl";

	private static String tableName = "snsimage";

	private static SnsImagesDbHelper instance;
	private static final int EVERY_PAGE_COUNT = 15;// 每页显示item数量

	public static final synchronized SnsImagesDbHelper getInstance(Context context) {
		if (instance == null) {
			// Holding the application context, not the caller's, means the singleton does not keep
			// an activity alive. synchronized stops two threads from each creating an instance.
			instance = new SnsImagesDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private SnsImagesDbHelper(Context context) {
		super(context, context.getPackageName() + ".sns.image", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// @formatter:off
		sb.append("CREATE TABLE").replace(0, 12, "CREATE TABLE IF NOT EXISTS").append(SPACE).append(tableName).append("(").append(ID).append(SPACE)
				.append("integer").append(SPACE).append("primary key").append(SPACE).append("autoincrement").append(DOT).append(SNSNAME)
				.append(SPACE).append("text").append(DOT).append(IMAGES).append(SPACE).append("text").append(DOT).append(IMGURL).append(SPACE)
				.append("text").append(")");
		// @formatter:on
		
		
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes only the name and URL, leaving the images column null. The single insert is wrapped
	 * in its own transaction.
	 */
	public void insert(String snsName, String url) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(SnsImagesDbHelper.SNSNAME, snsName);
		cv.put(SnsImagesDbHelper.IMGURL, url);
		db.insert(SnsImagesDbHelper.tableName, null, cv);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// 按类别删除
	public void delete(String snsName) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableName + " where " + SNSNAME + "=?";
		// Resetting the AUTOINCREMENT counter in sqlite_sequence makes new ids restart low when
		// the table is empty. If rows for other names remain, SQLite still uses the largest
		// existing _id plus 1.
		String sql2 = "update sqlite_sequence set seq=0 where name='" + tableName + "'";
		db.beginTransaction();
		db.execSQL(sql, new Object[] { String.valueOf(snsName) });
		db.execSQL(sql2);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// 返回数据表数量
	public int dataCount() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cu = db.rawQuery("select count(" + ID + ") from " + tableName, null);
		cu.moveToFirst();
		int total = 0;
		try {
			// Any failure reading the count leaves total at 0, so callers see an empty table
			// instead of an exception.
			total = cu.getInt(0);
		} catch (Exception e) {
		}
		cu.close();
		db.close();
		return total;
	}

	// 返回总页数
	public int getPageCount() {
		int count = dataCount();
		// This is a ceiling division. 31 rows give remainder 1, so 31/15 + 1 = 3 pages; 30 rows
		// give exactly 2; 0 rows give 0.
		int pages = count % EVERY_PAGE_COUNT;
		if (pages == 0) {
			pages = count / EVERY_PAGE_COUNT;
		} else {
			pages = count / EVERY_PAGE_COUNT + 1;
		}
		return pages;
	}

	// 查找该类别下所有图片地址
	public ArrayList<String> selectAllUrl(String snsname) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select " + IMGURL + " from " + tableName + " where snsname =?";
		ArrayList<String> maps = new ArrayList<String>();

		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(snsname) });
		// The cursor is positioned before the count check, and do/while reads the first row before
		// advancing. An empty result gives an empty list.
		cur.moveToFirst();
		if (cur.getCount() > 0) {

			do {
				String blod = cur.getString(0);
				maps.add(blod);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		return maps;

	}
}
