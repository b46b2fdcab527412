/*
 * Manages the app's local SQLite store of pendants, emotions, sentences and super classes, seeding
 * it from a bundled asset file and reading rows back into bean objects. The constructor copies the
 * asset database into place when no file at mDbPath can be opened, then reinserts pendants found
 * in a serialized backup file in the external cache directory. On a schema upgrade, pendants with
 * source 1 are serialized to that backup on a background task, the database file is deleted, and
 * the same copy-and-restore path runs again. Query methods build SQL, walk cursors by fixed column
 * position, and resolve localized names stored as JSON objects keyed by country or language code.
 */
package com.lorsatec.textgram.pendant.beans;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.emotion.Emotions;
import com.lorsatec.textgram.emotion.Sentences;
import com.lorsatec.textgram.emotion.SuperClasses;
import com.lorsatec.textgram.utils.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper is registered under the name "pendants" with version 2; onCreate or onUpgrade only
 * run when a connection is first obtained through getReadableDatabase or getWritableDatabase.
 */
@SuppressLint("NewApi")
public class PendantDB extends SQLiteOpenHelper {
	private Context mContext;
	private String mTableName = "pendant";
	/**
	 * Directory holding the database file, kept with a trailing slash so file names can be
	 * appended directly.
	 */
	private String mDbDir;
	/**
	 * Full file path that checkDataBase probes and copyDataBase writes.
	 */
	private String mDbPath;
	/**
	 * Serves both as the database file name and as the asset name copied out of the APK; it equals
	 * the name passed to the super constructor.
	 */
	private String mDbName = "pendants";
	private String mSuperClassesTable = "superClass";
	private String mEmotionsTableName = "emotions";
	private String mSentencesTableName = "sentences";
	private boolean needRecoverData;
	/**
	 * Class names allowed, besides this package's own classes and primitive arrays, while
	 * recoverPendantDB deserializes the backup; "[Ljava.lang.String;" is the JVM name of a String
	 * array.
	 */
	private static final Set<String> BACKUP_CLASSES = new HashSet<String>(
			Arrays.asList("java.lang.Integer", "java.lang.Long",
					"java.lang.Number", "java.lang.Boolean",
					"java.lang.Float", "java.lang.Double", "java.lang.String",
					"java.util.HashMap", "java.util.LinkedHashMap",
					"java.util.ArrayList", "[Ljava.lang.String;"));

	public PendantDB(Context context) {
		// When an existing file reports a version below 2, the helper calls onUpgrade on the first
		// open.
		super(context, "pendants", null, 2);
		mContext = context;
		mDbDir = context.getDatabasePath(mDbName).getParent() + "/";// db路径 (/data/data/<pkg>/databases/ on a device)
		mDbPath = mDbDir + mDbName;
		// Runs before any helper connection exists, so a freshly copied asset file is what the
		// helper later opens; copydb itself opens a writable connection when it reinserts
		// backed-up pendants.
		copydb(mContext);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the positions parseCursorToPendantInfo reads: name is column 6,
		// emotion_id 23, direction_id 24, viewSuperClassId 27. This only runs when the helper
		// finds an empty database, such as when no asset copy was made.
		String sql1 = "create table "
				+ mTableName
				+ "(id primary key not null,bigUrl text,classId integer,downloadCount integer,fileSize integer,memo text,name text,pass integer,_size char(5),smallUrl text,superClassId integer,tabCode integer,textArea text,top integer,uploadTime text,uploadUserId nteger,uploadUserName text,bigPath text,smallPath text,source integer,useRate integer,lastUseTime text,lang text,emotion_id text default '0',direction_id text default '0',className text,downloadTime integer,viewSuperClassId text)";
		// Column positions 0 to 8 are the ones queryAll and parceCursorToEmotions read.
		String createEmotionsSql = "create table IF NOT EXISTS "
				+ mEmotionsTableName
				+ " (id primary key not null, name text, sentence_ids text, pendants_ids text, iconPath text,lastUseTime integer default 0,insertTime integer default 0,countUse integer default 0, bubble_ids text,top integer)";
		String createSentencesSql = "create table IF NOT EXISTS "
				+ mSentencesTableName
				+ " (id primary key not null, content text, emotionid text, lastUseTime integer default 0,insertTime integer default 0,countUse integer default 0,locale text,memo text)";
		// Column positions 0 to 5 are the ones parseCursorToSuperClassesInfo reads.
		String createSuperClassSql = "create table IF NOT EXISTS "
				+ mSuperClassesTable
				+ " (classId primary key not null, childrenCount integer, name text, pendantCount integer, viewSuperClassId integer,top integer)";
		db.execSQL(sql1);
		db.execSQL(createEmotionsSql);
		db.execSQL(createSentencesSql);
		db.execSQL(createSuperClassSql);
	}

	/**
	 * JSON errors from packing the name propagate to the caller; SQLiteDatabase.insert returns -1
	 * when the row is rejected, for example on a duplicate primary key.
	 */
	public long insert(PendantInfo v) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		packagePendantInfoToContentValues(v, c);
		long rowId = db.insert(mTableName, null, c);
		return rowId;
	}

	public long insert(SQLiteDatabase db, PendantInfo v) {
		// The passed connection is replaced by the helper's writable one; any exception leaves
		// rowId at -1, which copydb uses to decide whether to delete the backup file.
		db = getWritableDatabase();
		ContentValues c = new ContentValues();
		long rowId = -1;
		try {
			packagePendantInfoToContentValues(v, c);
			rowId = db.insert(mTableName, null, c);
		} catch (Exception e) {
		}
		return rowId;
	}

	public Map<Integer, PendantInfo> selectAll(SQLiteDatabase db) {
		// A LinkedHashMap keeps the query order: oldest downloadTime first, ties broken by higher
		// top first. Rows whose name cannot be parsed come back null and are skipped, and a
		// repeated id overwrites the earlier entry.
		Map<Integer, PendantInfo> pendants = new LinkedHashMap<Integer, PendantInfo>();
		Cursor c = db.rawQuery("select * from " + mTableName
				+ " order by downloadTime asc,top desc", null);
		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				PendantInfo v = parseCursorToPendantInfo(c);
				if (v != null) {
					pendants.put(v.id, v);
				}
			}
		}
		return pendants;
	}

	// 插入句子
	public void insertSentences(SQLiteDatabase db, Sentences v) {
		// Exceptions are printed and dropped, so the caller is not told when a row fails.
		try {
			ContentValues c = new ContentValues();
			packageSentencesToContentValues(v, c);
			db.insert(mSentencesTableName, null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 封装句子对象
	private void packageSentencesToContentValues(Sentences v, ContentValues c) {
		c.put("id", v.id);
		c.put("content", v.content);
		c.put("emotionid", v.emotionId);
		c.put("locale", v.locale);
		// Both time columns get the current clock and countUse starts at 0, so any use history
		// carried in the Sentences object is not stored.
		c.put("lastUseTime", System.currentTimeMillis());
		c.put("insertTime", System.currentTimeMillis());
		c.put("countUse", 0);
		c.put("memo", v.memo);
	}

	// 删除所有句子
	public void deleteSentences(SQLiteDatabase db) {
		try {
			// Removes every row of the sentences table; failures are ignored.
			db.execSQL("delete from " + mSentencesTableName);
		} catch (Exception e) {
		}
	}

	// 加载数据库中的贴图
	public List<PendantInfo> selectAllPendant(String emoId, int type)
			throws JSONException {
		SQLiteDatabase db = getReadableDatabase();
		String sql;
		List<PendantInfo> pendants = new ArrayList<PendantInfo>();

		// type -1 means no super class filter; any other value is concatenated as a superClassId
		// condition.
		if (type == -1) {
			sql = "select * from " + mTableName + " where emotion_id like ?"
					+ " or emotion_id like ?"
					+ " or emotion_id like ? or emotion_id = ?";
		} else {
			sql = "select * from " + mTableName + " where superClassId="
					+ type + " and " + "(emotion_id like ?"
					+ " or emotion_id like ?"
					+ " or emotion_id like ?"
					+ " or emotion_id = ?)";

		}
		// The four arguments match emotion_id as a comma-separated list, as the leading item, a
		// middle item, the last item or the whole value.
		Cursor c = db.rawQuery(sql, emotionIdArgs(emoId));
		parseCursorToList(pendants, c);

		// The helper caches one connection, so closing it here makes the next getReadableDatabase
		// or getWritableDatabase call open a new one.
		db.close();

		return pendants;
	}

	// 匹配逗号分隔的 emotion_id 的查询参数
	private String[] emotionIdArgs(String emoId) {
		// Example: emoId "5" gives "5,%", "%,5,%", "%,5" and "5"; the list "3,5,8" matches the
		// second pattern, while "15,3" matches none because it starts with "1".
		return new String[] { emoId + ",%", "%," + emoId + ",%",
				"%," + emoId, String.valueOf(emoId) };
	}

	public List<SuperClasses> selectAllSuperClasses() throws JSONException {
		SQLiteDatabase db = getReadableDatabase();
		String sql;
		List<SuperClasses> superClasses = new ArrayList<SuperClasses>();

		// Super classes come back in ascending top order.
		sql = "select * from " + mSuperClassesTable + " order by top asc";
		Cursor c = db.rawQuery(sql, null);
		parseCursorToSuperClassList(superClasses, c);

		db.close();

		return superClasses;
	}

	private void parseCursorToSuperClassList(
			List<SuperClasses> superClasses, Cursor c) {
		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				SuperClasses v = parseCursorToSuperClassesInfo(c);
				if (v != null) {
					superClasses.add(v);
				}
			}
			// The cursor is closed here only when it held rows.
			c.close();
		}
	}
	
	/**
	 * Reads by position 0 to 5, so the superClass table layout from onCreate or the asset file
	 * must keep that order.
	 */
	private SuperClasses parseCursorToSuperClassesInfo(Cursor c){
		SuperClasses v = new SuperClasses();
		v.classId = c.getInt(0);
		v.childrenCount = c.getInt(1);
		v.name = c.getString(2);
		v.pendantCount = c.getInt(3);
		v.viewSuperClassId = c.getInt(4);
		v.top = c.getInt(5);
		return v;
	}
	
	private void parseCursorToList(List<PendantInfo> pendants, Cursor c) {
		// Null results from parseCursorToPendantInfo, caused by an unreadable name, are dropped,
		// so the list can be shorter than the cursor.
		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				PendantInfo v = parseCursorToPendantInfo(c);
				if (v != null) {
					pendants.add(v);
				}
			}
			c.close();
		}
	}

	private void packagePendantInfoToContentValues(PendantInfo v,
			ContentValues c) throws JSONException {
		c.put("id", v.id);
		c.put("bigUrl", v.bigUrl);
		c.put("classId", v.classId);// 分类
		c.put("className", v.className);// 分类名称
		c.put("downloadCount", v.downloadCount); // 下载量
		c.put("fileSize", v.fileSize); // 文件大小
		c.put("memo", v.memo);

		String name = v.name;

		// A name wrapped in braces is taken as an already encoded map of translations and stored
		// unchanged; any other name is wrapped as a one-key JSON object under the language code
		// chosen in preferences, so with code X the name "Cat" is stored as {"X":"Cat"}. A null
		// name fails the brace test and yields "{}", because JSONObject.put with a null value
		// removes the key.
		if (name != null && name.startsWith("{") && name.endsWith("}")) {

			c.put("name", v.name); // 名称 jsonObject

		} else {
			// 获取当前选择的语言
			int position = Config.getSharedPreferences(mContext,
					Config.basicConfig).getInt("Fragment.currentLang", 0);
			String code = Lang.getLangCodeBySpinnerPosition(mContext, position);
			JSONObject j = new JSONObject();
			j.put(code, name);
			c.put("name", j.toString()); // 名称 json Object
		}

		c.put("pass", v.pass);
		c.put("_size", v.size); // 图片尺寸大小
		c.put("smallUrl", v.smallUrl);
		c.put("superClassId", v.superClassId); // 一级分类
		c.put("tabCode", v.tabCode); // code码
		// TextArea is stored as its toString text, or an empty string when absent;
		// parseCursorToPendantInfo rebuilds it with new TextArea on that text.
		c.put("textArea", v.textArea == null ? "" : v.textArea.toString());
		c.put("top", v.top); // 排序
		c.put("uploadTime", v.uploadTime);
		// Boxed as Long so ContentValues stores an integer value.
		c.put("uploadUserId", Long.valueOf(v.uploadUserId));
		c.put("uploadUserName", v.uploadUserName);
		c.put("bigPath", v.bigPath);
		c.put("smallPath", v.smallPath);
		c.put("source", v.source);
		c.put("useRate", v.useRate); // 使用频率
		c.put("lastUseTime", v.lastUseTime); // 最后使用时间
		c.put("lang", v.lang); // 所属语言
		c.put("downloadTime", v.downloadTime);
		c.put("viewSuperClassId", v.viewSuperClassId);
	}

	private PendantInfo parseCursorToPendantInfo(Cursor c) {
		PendantInfo v = new PendantInfo();
		// Positions follow the pendant table layout from onCreate; column 6 (name) is skipped here
		// and resolved from JSON below.
		v.id = c.getInt(0);
		v.bigUrl = c.getString(1);
		v.classId = c.getInt(2);
		v.downloadCount = c.getInt(3);
		v.fileSize = c.getInt(4);
		v.memo = c.getString(5);
		v.pass = c.getInt(7);
		v.size = c.getString(8);
		v.smallUrl = c.getString(9);
		v.superClassId = c.getInt(10);
		v.tabCode = c.getInt(11);
		TextArea ta = new TextArea(c.getString(12));
		v.textArea = ta;
		v.top = c.getInt(13);
		v.uploadTime = c.getString(14);
		v.uploadUserId = c.getInt(15);
		v.uploadUserName = c.getString(16);
		v.bigPath = c.getString(17);
		v.smallPath = c.getString(18);
		v.source = c.getInt(19);
		v.useRate = c.getInt(20);
		v.lastUseTime = c.getString(21);
		v.lang = c.getString(22);
		v.emotion_id = c.getString(23);
		v.direction_id = c.getString(24);
		v.className = c.getString(25);
		v.downloadTime = c.getLong(26);
		v.viewSuperClassId = c.getString(27);

		// 解析 name
		try {
			// Lookup order is the key equal to the lowercased default country, then the lowercased
			// default language, then the code Lang.getString gives for the pendant's lang column,
			// using -1 when lang is not an integer. A missing or malformed name JSON lands in the
			// catch, which nulls the whole pendant so callers skip it.
			String langName = c.getString(6);
			JSONObject j = new JSONObject(langName);
			String name = j.optString(Locale.getDefault().getCountry()
					.toLowerCase(), "");
			// 如果没有取到当前国家 取当前系统语言
			if (name.equals("")) {
				name = j.optString(Locale.getDefault().getLanguage()
						.toLowerCase(), "");
				// 如果还是没有取到 取贴图所属语言
				if (name.equals("")) {
					int codeNum = -1;
					try {
						codeNum = Integer.parseInt(v.lang);
					} catch (Exception e) {
					}
					String code = Lang.getString(codeNum);
					name = j.optString(code, "");
				}
			}
			// A JSON null reads back from optString as the text "null", which is turned into an
			// empty name.
			if (name.equals("null")) {
				name = "";
			}
			v.name = name;
		} catch (Exception e) {
			e.printStackTrace();
			v = null;
		}
		return v;

	}

	public List<PendantInfo> selectAllPendant(String emoId, int type,
			boolean needOrder) throws JSONException {
		SQLiteDatabase db = getReadableDatabase();
		String sql;
		List<PendantInfo> pendants = new ArrayList<PendantInfo>();
		// Unlike the two-argument overload, type -1 is not special here and filters for
		// superClassId -1.
		sql = "select * from " + mTableName + " where superClassId=" + type
				+ " and " + "(emotion_id like ?"
				+ " or emotion_id like ?"
				+ " or emotion_id like ? or emotion_id = ?)";
		if (needOrder) {
			// needOrder sorts by useRate, highest first; without it rows come back in the table's
			// natural order.
			sql += " order by useRate desc";
		}
		Cursor c = db.rawQuery(sql, emotionIdArgs(emoId));
		parseCursorToList(pendants, c);
		db.close();
		return pendants;
	}

	// 按来源查询贴图
	public Map<Integer, PendantInfo> selectAll(SQLiteDatabase db, int source)
			throws JSONException {
		Map<Integer, PendantInfo> pendants = new LinkedHashMap<Integer, PendantInfo>();
		// onUpgrade calls this with source 1 to collect the pendants it backs up.
		Cursor c = db.rawQuery("select * from " + mTableName + " where source="
				+ source, null);
		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				PendantInfo v = parseCursorToPendantInfo(c);
				if (v != null) {
					pendants.put(v.id, v);
				}
			}
		}
		return pendants;
	}

	public void delete(SQLiteDatabase db, Integer id) {
		// A null id is concatenated as the text "null", and id=null in SQL matches no row.
		db.execSQL("delete from " + mTableName + " where id=" + id);
	}

	// 将apk中的数据库文件写入应用数据库目录，并恢复备份的贴图
	private void copydb(Context context) {
		// Only acts when the file at mDbPath cannot be opened.
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			try {
				copyDataBase(context);
				// The backup is read after the asset copy so restored pendants land in the fresh
				// tables; a missing or unreadable backup makes recoverPendantDB return null and
				// nothing is restored.
				Map<Integer, PendantInfo> pendants = recoverPendantDB();
				if (pendants != null) {
					long lastId = -1;
					try {
						Iterator<Integer> ite = pendants.keySet().iterator();
						while (ite.hasNext()) {
							lastId = insert(getWritableDatabase(),
									pendants.get(ite.next()));
						}
						// 1 + lastId != 0 holds when the last insert did not return -1, and only
						// then is the backup removed. Example: inserts returning 3 then -1 keep
						// the file; an empty map leaves lastId at -1 and keeps it too.
						if (1 + lastId != 0) {
							File file = new File(context
									.getExternalCacheDir().getAbsolutePath()
									+ "/pendant.bak");
							file.delete();
						}
					} catch (Exception e) {
						Trace.log("copydb exception msg--->:" + e.getMessage());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 检查数据库文件是否存在
	public boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			// Existence is tested by a read-only open; any SQLiteException, including a missing
			// file, counts as absent, and a successful probe is closed at once.
			checkDB = SQLiteDatabase.openDatabase(mDbPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	// extention from assets
	public void copyDataBase(Context context) throws IOException {
		File dir = new File(mDbDir);
		if (!dir.exists()) {
			// mkdir creates only the last directory level.
			dir.mkdir();
		}

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(mDbPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		InputStream is = context.getAssets().open(mDbName);

		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream; exceptions during the
			// copy or the closes are only logged.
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

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		Trace.log("oldVersion:" + oldVersion + "   newVersion:" + newVersion);
		// Any version increase triggers the same backup-and-recreate path regardless of the
		// versions involved.
		if (newVersion > oldVersion) {
			Config.getEditor(mContext, null).putBoolean("道具屋更新bug", true)
					.commit();
			Map<Integer, PendantInfo> rows = null;
			try {
				// A JSON error leaves rows null, and the task then reports false so the database
				// is left in place.
				rows = selectAll(db, 1);
			} catch (JSONException e) {
				Trace.log("upgrade exception ! msg-->:" + e.getMessage());
			}
			final Map<Integer, PendantInfo> map = rows;
			// Serialization runs on a background thread, while onPostExecute runs on the main
			// thread after onUpgrade has already returned.
			new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					return map != null && backPendant(map);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// On success the connection is closed, the file is removed both directly and
					// through deleteDatabase, which also removes its journal files, and copydb
					// recreates it from the asset and reinserts the backup.
					if (result) {
						close();
						File dbFile = new File(mDbPath);
						dbFile.delete();
						mContext.deleteDatabase(mDbName);
						copydb(mContext);
					}
				};
			}.execute("backUpDB");
		}
	}

	public boolean backPendant(Map<Integer, PendantInfo> map) {
		boolean success = false;
		try {
			// Writes the whole map with Java serialization to pendant.bak in the external cache
			// directory, truncating any earlier content; any failure, including a null cache
			// directory, returns false.
			File file = new File(mContext.getExternalCacheDir()
					.getAbsolutePath() + "/pendant.bak");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			objectOutputStream.writeObject(map);
			outStream.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			Trace.log("backPendant exception   msg---->:" + e.getMessage());
			success = false;
		}
		return success;
	}

	public Map<Integer, PendantInfo> recoverPendantDB() {
		Map<Integer, PendantInfo> map;
		try {
			File file = new File(mContext.getExternalCacheDir()
					.getAbsolutePath() + "/pendant.bak");

			ObjectInputStream oin = new ObjectInputStream(new FileInputStream(
					file)) {
				// resolveClass is overridden so each class named in the stream is checked by
				// isBackupClass before it is loaded; any other class stops reading with
				// InvalidClassException, which the catch turns into a null result.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isBackupClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"unexpected class in pendant backup");
					}
					return super.resolveClass(desc);
				}
			};
			map = (Map<Integer, PendantInfo>) oin.readObject();
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
			Trace.log("recoverPendantDB exception   msg---->:" + e.getMessage());
			return null;
		}
		return map;
	}

	private static boolean isBackupClass(String name) {
		// Accepts any class in this class's own package (the prefix keeps the trailing dot), any
		// two-character array name such as "[I" for int[], and the names in BACKUP_CLASSES.
		// Example: "com.lorsatec.textgram.pendant.beans.TextArea" passes by prefix, while
		// "java.util.Date" is refused.
		if (name.startsWith(PendantDB.class.getName().substring(0,
				PendantDB.class.getName().lastIndexOf('.') + 1))) {
			return true;
		}
		if (name.length() == 2 && name.charAt(0) == '[') {
			return true;
		}
		return BACKUP_CLASSES.contains(name);
	}

	public String getEmotionsTableName() {
		return mEmotionsTableName;
	}

	public List<Emotions> queryAll() {
		SQLiteDatabase db = getReadableDatabase();
		String sql;
		List<Emotions> emotions = new ArrayList<Emotions>();

		// Emotions come back in ascending top order; name resolution falls back from country to
		// language to the code Lang.getString(1) returns.
		sql = "select * from " + mEmotionsTableName + " order by top";
		Cursor c = db.rawQuery(sql, null);

		if (c != null && c.getCount() > 0) {
			// The try wraps the whole loop, so one unreadable name ends the loop and the emotions
			// read so far are returned.
			try {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					Emotions emo = new Emotions();
					emo.id = c.getInt(0);

					// 解析 name
					String langName = c.getString(1);
					JSONObject j = new JSONObject(langName);
					String name = j.optString(Locale.getDefault().getCountry()
							.toLowerCase(), "");

					// 如果没有取到当前国家 取当前系统语言
					if (name.equals("")) {
						name = j.optString(Locale.getDefault().getLanguage()
								.toLowerCase(), "");

						// 如果还是没有取到 取语言代码 1 对应的名称
						if (name.equals("")) {
							int codeNum = 1;
							String code = Lang.getString(codeNum);
							name = j.optString(code, "");
						}
					}
					if (name.equals("null")) {
						name = "";
					}
					emo.name = name;

					emo.sentence_ids = c.getString(2);
					emo.pendant_ids = c.getString(3);
					emo.iconPath = c.getString(4);
					emo.lastUseTime = c.getLong(5);
					emo.insertTime = c.getLong(6);
					emo.countUse = c.getInt(7);
					emo.bubble_ids = c.getString(8);
					emotions.add(emo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		return emotions;
	}

	public Emotions queryEmotionsById(int emoId) {
		String SQL = "id=" + emoId;

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(mEmotionsTableName, null, SQL, null, null,
				null, null);

		// A new empty Emotions is returned, not null, when no row matches or its name cannot be
		// parsed.
		Emotions emo = new Emotions();
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();

			try {
				parceCursorToEmotions(cursor, emo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		db.close();

		return emo;
	}

	public void parceCursorToEmotions(Cursor cursor, Emotions emo)
			throws JSONException {
		// Reads the cursor's current row using the same name fallback as queryAll; JSON errors
		// propagate to the caller.
		emo.id = cursor.getInt(0);

		// 解析 name
		String langName = cursor.getString(1);
		JSONObject j = new JSONObject(langName);
		String name = j.optString(Locale.getDefault().getCountry().toLowerCase(), "");

		// 如果没有取到当前国家 取当前系统语言
		if (name.equals("")) {
			name = j.optString(Locale.getDefault().getLanguage().toLowerCase(), "");

			// 如果还是没有取到 取语言代码 1 对应的名称
			if (name.equals("")) {
				int codeNum = 1;
				String code = Lang.getString(codeNum);
				name = j.optString(code, "");
			}
		}
		if (name.equals("null")) {
			name = "";
		}
		emo.name = name;

		emo.sentence_ids = cursor.getString(2);
		emo.pendant_ids = cursor.getString(3);
		emo.iconPath = cursor.getString(4);
		emo.lastUseTime = cursor.getLong(5);
		emo.insertTime = cursor.getLong(6);
		emo.countUse = cursor.getInt(7);
		emo.bubble_ids = cursor.getString(8);
	}

	// 获取随机句子
	public Sentences queryRandomSentence(int emoId, int lastSentenceId) {
		Sentences sen = null;
		// An empty list for this emotion leads to a query over all sentences.
		List<Sentences> list = querySentencesById(-1, emoId);
		if (null != list && list.size() == 0) {
			list = querySentencesById(-1, -1);
		}
		if (list != null && list.size() > 0) {
			// lastSentenceId -1 means there was no previous sentence; then the first sentence in
			// top order is returned while its countUse is still 0.
			boolean theNew = lastSentenceId + 1 == 0;
			boolean hasUsed = list.get(0).countUse > 0;
			if (theNew && !hasUsed) {
				sen = list.get(0);
			} else {
				int len = list.size();
				// With two or more sentences the index is redrawn until the id differs from
				// lastSentenceId. Example: ids [4, 9] with last 4 keep drawing until index 1. A
				// single sentence is returned even if it repeats.
				if (len >= 2) {
					int randomId = getRandomId(len);
					sen = list.get(randomId);
					while (sen.id == lastSentenceId) {
						randomId = getRandomId(len);
						sen = list.get(randomId);
					}
				} else {
					sen = list.get(0);
				}
			}
		}

		if (null != sen) {
			int senId = sen.id;
			// Bumping countUse here also makes hasUsed true on later calls, so the first sentence
			// stops being picked by default.
			updateSentencesBySentenceId(senId);
		}

		return sen;
	}

	// 条件为空的时候查询所有
	public List<Sentences> querySentencesById(int sentenceId, int emoId) {
		String SQL = "select * from " + mSentencesTableName;
		// Only sentenceId set filters by id, only emoId set matches emotionid as a comma list with
		// the same four patterns as emotionIdArgs, and both -1 or both set means no filter.
		if (sentenceId != -1 && emoId == -1) {
			SQL += " where id=" + sentenceId;
		} else if (sentenceId == -1 && emoId != -1) {
			SQL += " where emotionid like '" + emoId + ",%' "
					+ "or emotionid like '%," + emoId + ",%' "
					+ "or emotionid like '%," + emoId + "' " + "or emotionid ="
					+ emoId;
		}
		SQL += " order by top asc";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);

		List<Sentences> sens = new ArrayList<Sentences>();
		if (cursor != null && cursor.getCount() > 0) {
			// A fresh cursor sits before the first row, so moveToNext visits every row.
			while (cursor.moveToNext()) {
				Sentences sen = new Sentences();
				try {
					// A sentence is added only if its locale matches the device language, so the
					// list can be empty even when rows exist; a row that throws is skipped.
					parseCursroToSentence(cursor, sens, sen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		// An empty filtered result retries unfiltered; the guard stops the retry from recursing
		// once already unfiltered. Example: emoId 7 with no sentence in the device language
		// returns every sentence in that language.
		if (sens.size() == 0 && !(sentenceId == -1 && emoId == -1)) {
			sens = querySentencesById(-1, -1);
		}
		db.close();
		return sens;
	}

	public List<Sentences> querySentencesByIdOrderByTopAndID(int sentenceId,
			int emoId) {
		String SQL = "select * from " + mSentencesTableName;
		if (sentenceId != -1 && emoId == -1) {
			SQL += " where id=" + sentenceId;
		} else if (sentenceId == -1 && emoId != -1) {
			SQL += " where emotionid like '" + emoId + ",%' "
					+ "or emotionid like '%," + emoId + ",%' "
					+ "or emotionid like '%," + emoId + "' " + "or emotionid ="
					+ emoId;
		}
		// Ties in top are broken by higher id first.
		SQL += " order by top asc,id desc";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);

		List<Sentences> sens = new ArrayList<Sentences>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Sentences sen = new Sentences();
				try {
					parseCursroToSentence(cursor, sens, sen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		// Any empty result, filtered or not, falls back to querySentencesById(-1, -1), whose order
		// has no id tiebreak.
		if (sens.size() == 0) {
			sens = querySentencesById(-1, -1);
		}
		db.close();
		return sens;
	}

	private void parseCursroToSentence(Cursor cursor, List<Sentences> sens,
			Sentences sen) {
		sen.id = cursor.getInt(0);
		sen.content = cursor.getString(1);
		sen.emotionId = cursor.getString(2);
		sen.lastUseTime = cursor.getLong(3);
		sen.insertTime = cursor.getLong(4);
		sen.countUse = cursor.getInt(5);
		sen.locale = cursor.getString(6);
		sen.memo = cursor.getString(7);
		sen.top = cursor.getLong(8);
		// The device locale maps to a Lang code from the lowercased country, with "cn" rewritten
		// to "zh", then from the lowercased language, then the fixed code 4 when both lookups
		// return -1.
		String country = Locale.getDefault().getCountry().toLowerCase();
		if (country.equals("cn"))
			country = "zh";
		Integer code = Lang.getCode(country);
		if (code == -1) {
			String language = Locale.getDefault().getLanguage().toLowerCase();
			code = Lang.getCode(language);
		}
		if (code == -1) {
			code = 4;
		}
		// The test is a substring match on the code's decimal text, so code 4 accepts locale "1,4"
		// and also "14"; a null locale throws and the caller skips the row.
		if (sen.locale.contains(code.toString())) {
			sens.add(sen);
		}
	}

	public void updateSentencesBySentenceId(int Id) {
		// querySentencesById closes the connection, so getReadableDatabase reopens it before the
		// update; the increment is computed in Java from the value read.
		List<Sentences> sentences = querySentencesById(Id, -1);
		SQLiteDatabase db = getReadableDatabase();
		if (!sentences.isEmpty()) {
			int beforeCountUse = sentences.get(0).countUse;
			beforeCountUse++;
			String sql = "update " + mSentencesTableName + " set countUse = "
					+ beforeCountUse + ",lastUseTime="
					+ System.currentTimeMillis() + " where id=" + Id;
			db.execSQL(sql);
		}
		db.close();
	}

	// 获取气泡对象集合
	public List<PendantInfo> queryPendantInfoByEmoIdAndDirectionId(int emoid,
			int directionid) {
		SQLiteDatabase db = getReadableDatabase();
		String sql;
		List<PendantInfo> pendants = new ArrayList<PendantInfo>();
		// direction_id is a text column, so ordering follows text rules, placing "10" before "9".
		sql = "select * from " + mTableName + " where direction_id"
				+ ">" + directionid + " and superClassId=" + 3 + " and "
				+ "(emotion_id like '" + emoid
				+ ",%' or emotion_id like '%," + emoid
				+ ",%' or emotion_id like '%," + emoid + "' or emotion_id ="
				+ emoid + ")" + " order by direction_id asc";
		Cursor c = db.rawQuery(sql, null);
		parseCursorToList(pendants, c);
		db.close();
		return pendants;
	}

	public List<PendantInfo> queryPendantInfoByEmoId(int emoid, int direction,
			boolean needOrder) {
		List<PendantInfo> result = new ArrayList<PendantInfo>();
		List<PendantInfo> bubble;
		try {
			// Loads pendants with superClassId 3 for the emotion through selectAllPendant, then
			// keeps those whose direction_id text equals direction; any exception, such as a null
			// direction_id, stops filtering and returns what was collected so far.
			bubble = selectAllPendant(String.valueOf(emoid), 3);
			if (!bubble.isEmpty()) {
				for (PendantInfo pendantInfo : bubble) {
					if (pendantInfo.direction_id.equals(String
							.valueOf(direction))) {
						result.add(pendantInfo);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private int getRandomId(int size) {
		int index = 0;
		// 返回[0,size)的随机数
		index = (int) (Math.random() * (size));
		return index;
	}
}
