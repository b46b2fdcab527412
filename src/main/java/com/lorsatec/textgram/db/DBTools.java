/*
 * Copies a prebuilt SQLite database from the app's assets into a directory the first time it is
 * needed. copydb joins directory and name by plain concatenation, so the directory must end with a
 * separator, and it copies only when checkDataBase cannot open that path read-only. copyDataBase
 * streams the asset of the same name into the file in 8 KB chunks and logs read, write and close
 * failures instead of rethrowing them.
 */
package com.lorsatec.textgram.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lorsatec.textgram.utils.Trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBTools {
	public static void copydb(Context context, String mDbDir, String mDbName){
		String mDbPath = mDbDir + mDbName;
		boolean dbExist = checkDataBase(mDbPath);
		if (!dbExist) {
			try {
				copyDataBase(context, mDbDir , mDbName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 检查数据库是否存在，false——则需要拷贝
	 * 
	 * @param mDbPath
	 * @return 数据库可以打开时返回 true
	 */
	public static boolean checkDataBase(String mDbPath) {
		SQLiteDatabase checkDB = null;

		// Any SQLiteException here, such as a missing or unreadable file, leaves checkDB null and
		// counts as "absent".
		try {
			checkDB = SQLiteDatabase.openDatabase(mDbPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB == null ? false : true;
	}

	private static void copyDataBase(Context context, String mDbDir,
			String mDbName) throws IOException {
		File dir = new File(mDbDir);
		// mkdir creates only the last directory level, so the parent must already exist.
		if (!dir.exists())
			dir.mkdir();

		FileOutputStream os = null;
		try {
			String mDbPath = mDbDir + mDbName;
			os = new FileOutputStream(mDbPath);// 得到数据库文件的写入流
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		InputStream is = context.getAssets().open(mDbName);// 得到数据库文件的数据流
		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				os.flush();
			}
		} catch (Exception e) {
			Trace.log("copyDataBase exception1");
		}

		try {
			is.close();
			os.close();
		} catch (Exception e) {
			Trace.log("copyDataBase exception2");
		}
	}
}
