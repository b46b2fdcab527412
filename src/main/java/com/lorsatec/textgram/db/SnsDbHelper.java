/*
 * Stores one row per social account in a private SQLite table and maps rows to and from the inner
 * Model class, treating user id plus blog name as the row's identity. Every read method builds
 * Models by cursor column index starting at 1, so it depends on the column order laid out in
 * onCreate. insert works as an upsert: it looks the pair up with select, then either updates that
 * row or clears a user-id-0 row for the same blog name and inserts a new one. The query and write
 * methods each open the database and close it before returning, so no handle is shared between
 * calls.
 */
package com.lorsatec.textgram.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.utils.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SnsDbHelper extends SQLiteOpenHelper {

	public static final String SPACE = " ";
	/**
	 * DOT holds a comma and is the separator placed between column definitions and column names in
	 * every statement built below.
	 */
	public static final String DOT = ",";

	public static final String ID = "id";
	public static final String USERID = "userid";
	public static final String BLOG_NAME = "blog_name";
	public static final String BLOG_NICKNAME = "nickname";
	public static final String BLOG_ICONID = "iconid";
	public static final String ISLOGIN = "islogin";
	public static final String ISBIND = "isbind";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String ACCESS_SECRET = "access_secret";
	public static final String EXPIRE_IN = "expire_in";
	public static final String ISSYNC = "issync";
	public static final String BINDTIME = "bind_time";
	/**
	 * Unlike the other column names this one is private, so code outside this class cannot name
	 * the refresh_token column through a constant.
	 */
	private static final String REFRESH_TOKEN = "refresh_token";

	private String tableName = "sns";

	private static SnsDbHelper instance;

	public static final SnsDbHelper getInstance(Context context) {
		return instance == null ? new SnsDbHelper(context) : instance;
	}

	private SnsDbHelper(Context context) {
		// The database file is named after the package plus ".sns" and opened at schema version 1,
		// which is what decides whether onCreate or onUpgrade runs.
		super(context, context.getPackageName() + ".sns", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// "CREATE TABLE" is exactly 12 characters, so replace(0, 12, ...) swaps it for the IF NOT
		// EXISTS form. The column order written here (id, userid, blog_name, nickname, ...,
		// refresh_token) is the order the readers below rely on by index.
		sb.append("CREATE TABLE").replace(0, 12, "CREATE TABLE IF NOT EXISTS").append(SPACE).append(tableName).append("(").append(ID)
				.append(SPACE).append("integer").append(SPACE).append("primary key").append(SPACE).append("autoincrement").append(DOT)
				.append(USERID).append(SPACE).append("integer").append(DOT).append(BLOG_NAME).append(SPACE).append("text").append(DOT)
				.append(BLOG_NICKNAME).append(SPACE).append("text").append(DOT).append(BLOG_ICONID).append(SPACE).append("integer").append(DOT)
				.append(ISLOGIN).append(SPACE).append("integer").append(DOT).append(ISBIND).append(SPACE).append("integer").append(DOT)
				.append(ACCESS_TOKEN).append(SPACE).append("text").append(DOT).append(ACCESS_SECRET).append(SPACE).append("text").append(DOT)
				.append(EXPIRE_IN).append(SPACE).append("integer").append(DOT).append(ISSYNC).append(SPACE).append("integer")
				.append(DOT).append(BINDTIME).append(SPACE).append("integer").append(DOT).append(REFRESH_TOKEN).append(SPACE).append("text")
				.append(")");
		db.execSQL(sb.toString());
	}

	/**
	 * With the version fixed at 1 there is nothing to migrate; raising the version would run this
	 * empty body and leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Linear scan that returns the first model whose blog name equals the given name exactly, with
	 * case counting. A null or empty list gives null, which lets getSortList pass in the null that
	 * getSortList(boolean) returns when no rows match.
	 */
	public Model getModelByBlogName(List<Model> models, String blogName) {
		if(null == models || models.isEmpty()) return null;
		for (Model model : models) {
			if (model.blogName.equals(blogName)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Synced accounts first, then the others, each group in an order that depends on the local country.
	 */
	public List<Model> getSortList() {
		// Each half is fetched separately; either may be null when no rows match, and
		// getModelByBlogName turns that into null slots that are skipped below.
		List<Model> bindList = getSortList(true);
		List<Model> list = new ArrayList<Model>();
		List<Model> unbindList = getSortList(false);
		Model bind1 = null, bind2 = null, bind3 = null, bind4 = null, bind5 = null;
		Model unbind1 = null, unbind2 = null, unbind3 = null, unbind4 = null, unbind5 = null;
		// Only the five names listed are picked, at most one model per name from each group, so
		// any other blog name is left out of the result. For example, in China a synced qq row
		// lands third among synced rows, while elsewhere it lands fifth.
		if (Lang.getLocalCountry() == Lang.Countrys.China) {
			bind1 = getModelByBlogName(bindList, "sina");
			bind2 = getModelByBlogName(bindList, "qzone");
			bind3 = getModelByBlogName(bindList, "qq");
			bind4 = getModelByBlogName(bindList, "facebook");
			bind5 = getModelByBlogName(bindList, "twitter");
			unbind1 = getModelByBlogName(unbindList, "sina");
			unbind2 = getModelByBlogName(unbindList, "qzone");
			unbind3 = getModelByBlogName(unbindList, "qq");
			unbind4 = getModelByBlogName(unbindList, "facebook");
			unbind5 = getModelByBlogName(unbindList, "twitter");
		} else if (Lang.getLocalCountry() == Lang.Countrys.Tw) {
			bind1 = getModelByBlogName(bindList, "sina");
			bind2 = getModelByBlogName(bindList, "facebook");
			bind3 = getModelByBlogName(bindList, "twitter");
			bind4 = getModelByBlogName(bindList, "qzone");
			bind5 = getModelByBlogName(bindList, "qq");
			unbind1 = getModelByBlogName(unbindList, "sina");
			unbind2 = getModelByBlogName(unbindList, "facebook");
			unbind3 = getModelByBlogName(unbindList, "twitter");
			unbind4 = getModelByBlogName(unbindList, "qzone");
			unbind5 = getModelByBlogName(unbindList, "qq");
		} else {
			bind1 = getModelByBlogName(bindList, "twitter");
			bind2 = getModelByBlogName(bindList, "facebook");
			bind3 = getModelByBlogName(bindList, "sina");
			bind4 = getModelByBlogName(bindList, "qzone");
			bind5 = getModelByBlogName(bindList, "qq");
			unbind1 = getModelByBlogName(unbindList, "twitter");
			unbind2 = getModelByBlogName(unbindList, "facebook");
			unbind3 = getModelByBlogName(unbindList, "sina");
			unbind4 = getModelByBlogName(unbindList, "qzone");
			unbind5 = getModelByBlogName(unbindList, "qq");
		}
		// All synced picks are appended before any unsynced pick, and null slots are skipped, so
		// the result can be shorter than ten or empty, but never null.
		if (bind1 != null) {
			list.add(bind1);
		}
		if (bind2 != null) {
			list.add(bind2);
		}
		if (bind3 != null) {
			list.add(bind3);
		}
		if (bind4 != null) {
			list.add(bind4);
		}
		if (bind5 != null) {
			list.add(bind5);
		}
		if (unbind1 != null) {
			list.add(unbind1);
		}
		if (unbind2 != null) {
			list.add(unbind2);
		}
		if (unbind3 != null) {
			list.add(unbind3);
		}
		if (unbind4 != null) {
			list.add(unbind4);
		}
		if (unbind5 != null) {
			list.add(unbind5);
		}
		return list;
	}

	/**
	 * Despite the parameter name, the flag is compared against the issync column, and rows named
	 * digu are always excluded. Returns null rather than an empty list when nothing matches.
	 */
	public List<Model> getSortList(boolean isLogin) {
		String sql = "select * from " + tableName + " where issync=" + getInt(isLogin) + " and blog_name!='digu'";
		List<Model> list = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null && c.getCount() > 0) {
			list = new ArrayList<SnsDbHelper.Model>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Model item = new Model();
				// Index 0 is the autoincrement id, which Model does not hold, so reading starts at
				// 1. Integer flags count as true when they are 1 or more.
				int i = 1;
				item.userId = c.getInt(i++);
				item.blogName = c.getString(i++);
				item.nickName = c.getString(i++);
				item.iconId = c.getInt(i++);
				item.isLogin = c.getInt(i++) >= 1;
				item.isBind = c.getInt(i++) >= 1;
				item.accessToken = c.getString(i++);
				item.accessSecret = c.getString(i++);
				item.expireIn = c.getLong(i++);
				item.isSync = c.getInt(i++) >= 1;
				item.bindTime = c.getLong(i++);
				item.refreshToken = c.getString(i++);
				list.add(item);
				c.moveToNext();
			}
			c.close();
		}
		db.close();
		return list;
	}

	/**
	 * Deletes every file in the directory that holds this database, including this helper's own
	 * database file, except one entry named pendants. Any failure is only logged, so the caller
	 * cannot tell whether the deletion succeeded.
	 */
	public void logout() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			File sdir = new File(db.getPath());
			File parent = sdir.getParentFile();
			if (parent.isDirectory()) {
				File[] files = parent.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (!files[i].getName().equals("pendants")) {
						files[i].delete();
					}
				}
			}
			db.close();
		} catch (Exception e) {
			Trace.log("Logout exception ~~~" + e.getMessage());
		}
	}

	/**
	 * Upsert keyed on userId and blogName. The existing row is found through select, and all
	 * fields except the key are overwritten. A null model is ignored.
	 */
	public void insert(Model model) {
		if (model != null) {
			List<Model> temp = select(model.userId, model.blogName);
			if (temp != null && !temp.isEmpty()) {
				ContentValues cv = new ContentValues();
				cv.put(BLOG_NICKNAME, model.nickName);
				cv.put(BLOG_ICONID, model.iconId);
				cv.put(ISLOGIN, model.isLogin);
				cv.put(ISBIND, model.isBind);
				cv.put(ACCESS_TOKEN, model.accessToken);
				cv.put(ACCESS_SECRET, model.accessSecret);
				cv.put(EXPIRE_IN, model.expireIn);
				cv.put(BINDTIME, model.bindTime);
				cv.put(REFRESH_TOKEN, model.refreshToken);
				cv.put(ISSYNC, model.isSync);
				update(model.userId, model.blogName, cv);
			} else
				insertAfterCheck(model);
		}
	}

	private void insertAfterCheck(Model model) {
		// A row stored under user id 0 with the same blog name is removed first, so it does not
		// remain alongside the row inserted for the real user.
		delete(0, model.blogName);

		SQLiteDatabase db = getWritableDatabase();
		// Numbers go into the text directly. The userId is written inside quotes, which the
		// integer column converts back, and the booleans are written as 1 or 0 via getInt. The
		// five text fields are bound in order: blog name, nickname, token, secret, refresh token.
		// String.valueOf stores a null field as the text "null".
		StringBuilder sb = new StringBuilder();
		// @formatter:off
		sb.append("INSERT INTO").append(SPACE).append(tableName).append("(").append(USERID).append(DOT).append(BLOG_NAME).append(DOT)
				.append(BLOG_NICKNAME).append(DOT).append(BLOG_ICONID).append(DOT).append(ISLOGIN).append(DOT).append(ISBIND).append(DOT)
				.append(ACCESS_TOKEN).append(DOT).append(ACCESS_SECRET).append(DOT).append(EXPIRE_IN).append(DOT).append(ISSYNC).append(DOT)
				.append(BINDTIME).append(DOT).append(REFRESH_TOKEN).append(")").append(" values(").append("'").append(model.userId)
				.append("',?,?,").append(model.iconId).append(DOT)
				.append(getInt(model.isLogin)).append(DOT).append(getInt(model.isBind)).append(DOT).append("?,?,").append(model.expireIn)
				.append(DOT).append(getInt(model.isSync))
				.append(DOT).append(model.bindTime).append(DOT).append("?").append(")");
		// @formatter:on
		if (db != null) {
			// text values are bound as arguments so quotes in them cannot break the statement
			db.execSQL(sb.toString(), new Object[] { String.valueOf(model.blogName), String.valueOf(model.nickName),
					String.valueOf(model.accessToken), String.valueOf(model.accessSecret), String.valueOf(model.refreshToken) });
			db.close();
		}
	}

	/**
	 * A non-static inner class, so each instance is tied to a helper instance. Outside this class
	 * it must be created through a helper object.
	 */
	public class Model implements Comparator<Model> {
		public int userId;
		public String blogName;
		public String nickName;
		public int iconId;
		public boolean isLogin;
		public boolean isBind;
		public String accessToken;
		public String accessSecret;
		public long expireIn;
		public boolean isSync;
		public long bindTime;
		public String refreshToken;

		public Model() {
		};

		/**
		 * Starts an unbound, unsynced account with empty strings instead of nulls, so the text
		 * fields write and print as "" until filled.
		 */
		public Model(int userId, String blogName, int iconId) {
			this.userId = userId;
			this.blogName = blogName;
			this.nickName = "";
			this.iconId = iconId;
			this.isLogin = false;
			this.isBind = false;
			this.accessToken = "";
			this.accessSecret = "";
			this.expireIn = 0;
			this.bindTime = 0;
			this.refreshToken = "";
			this.isSync = false;
		}

		@Override
		public String toString() {
			return "Model [\n\tuserId=" + userId + ", \n\tblogName=" + blogName + ", \n\tnickName=" + nickName + ", \n\ticonId=" + iconId
					+ ", \n\tisLogin=" + isLogin + ", \n\tisBind=" + isBind + ", \n\ttaccessToken=" + accessToken + ", \n\taccessSecret="
					+ accessSecret + ", \n\texpireIn=" + expireIn + ", \n\tbindTime=" + bindTime + ", \n\trefreshToken=" + refreshToken
					+ ", \n\tisSync=" + isSync + "\n]";
		}

		/**
		 * Gives 1 whenever isBind differs, 0 when both flags match, and -1 when only isSync
		 * differs. For example, two bound models with different sync flags compare as -1 in either
		 * order.
		 */
		@Override
		public int compare(Model object1, Model object2) {
			if (object1.isBind != object2.isBind) {
				return 1;
			} else {
				if (object1.isSync == object2.isSync) {
					return 0;
				} else {
					return -1;
				}
			}
		}
	}

	/**
	 * The where clause matches both user id and blog name, with the name bound as an argument. It
	 * returns true when at least one row changed, which is false if the pair is absent.
	 */
	public synchronized boolean update(int userid, String blogname, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		int result = db.update(tableName, cv, USERID + '=' + userid + " AND " + BLOG_NAME + "=?", new String[] { String.valueOf(blogname) });
		db.close();
		return result > 0;
	}

	/**
	 * Returns a boxed 1 or 0 so that booleans can be appended straight into SQL text to match the
	 * integer flag columns.
	 */
	private Object getInt(boolean isBind) {
		return isBind ? 1 : 0;
	}

	/**
	 * Removes the rows for this user id and blog name and reports whether any were deleted.
	 * insertAfterCheck calls it with user id 0 to drop a placeholder row.
	 */
	public boolean delete(int userid, String blogName) {
		SQLiteDatabase db = getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		// @formatter:off
		sb.append(USERID).append("=").append(userid).append(" ").append("and").append(" ").append(BLOG_NAME).append("=?");
		// @formatter:on
		int result = db.delete(tableName, sb.toString(), new String[] { String.valueOf(blogName) });
		db.close();
		return result > 0;
	}

	/**
	 * Marks every bound row as synced for all users at once, in a single transaction, with no user
	 * filter.
	 */
	public void resetAllSync() {
		SQLiteDatabase db = getWritableDatabase();
		String SQL = "update " + tableName + " set issync = 1 where isbind = 1";
		db.beginTransaction();
		db.execSQL(SQL);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	/**
	 * params is spliced in as a column name, such as issync or isbind, and compared against 1.
	 * Unlike the other selects, this one returns an empty list, not null, when no row matches.
	 */
	public List<Model> selectSyncOrBindSNS(int userid, String params) {
		List<Model> models = new ArrayList<Model>();
		String sql = "select * from " + tableName + " where " + USERID + "=" + userid + " and " + params + "=" + getInt(true);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Model item = new Model();
				int id = 1;
				item.userId = c.getInt(id++);
				item.blogName = c.getString(id++);
				item.nickName = c.getString(id++);
				item.iconId = c.getInt(id++);
				item.isLogin = c.getInt(id++) >= 1;
				item.isBind = c.getInt(id++) >= 1;
				item.accessToken = c.getString(id++);
				item.accessSecret = c.getString(id++);
				item.expireIn = c.getLong(id++);
				item.isSync = c.getInt(id++) >= 1;
				item.bindTime = c.getLong(id++);
				item.refreshToken = c.getString(id++);
				models.add(item);
				c.moveToNext();
			}
		}
		c.close();
		db.close();
		return models;
	}

	/**
	 * Rows for one user filtered by the islogin flag. Returns null when there are no rows.
	 */
	public List<Model> select(int userid, boolean isLogin) {
		int _isLogin = isLogin ? 1 : 0;
		List<Model> list = null;
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		// @formatter:off
		sb.append("SELECT").append(SPACE).append("*").append(SPACE).append("FROM").append(SPACE).append(tableName).append(SPACE).append("where")
				.append(SPACE).append(USERID).append("=").append(userid).append(SPACE).append("and").append(SPACE).append(ISLOGIN).append("=")
				.append(_isLogin);
		// @formatter:on
		Cursor c = db.rawQuery(sb.toString(), null);
		if (c != null && c.getCount() > 0) {
			list = new ArrayList<SnsDbHelper.Model>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Model item = new Model();
				int i = 1;
				item.userId = c.getInt(i++);
				item.blogName = c.getString(i++);
				item.nickName = c.getString(i++);
				item.iconId = c.getInt(i++);
				item.isLogin = c.getInt(i++) >= 1;
				item.isBind = c.getInt(i++) >= 1;
				item.accessToken = c.getString(i++);
				item.accessSecret = c.getString(i++);
				item.expireIn = c.getLong(i++);
				item.isSync = c.getInt(i++) >= 1;
				item.bindTime = c.getLong(i++);
				item.refreshToken = c.getString(i++);
				list.add(item);
				c.moveToNext();
			}
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * Rows for one user and blog name, which insert uses to decide between update and insert.
	 * Returns null when none exist.
	 */
	public List<Model> select(int userid, String blogName) {
		List<Model> list = null;
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		// @formatter:off
		sb.append("SELECT").append(SPACE).append("*").append(SPACE).append("FROM").append(SPACE).append(tableName).append(SPACE).append("where")
				.append(SPACE).append(USERID).append("=").append(userid).append(SPACE).append("and").append(SPACE).append(BLOG_NAME).append("=?");
		// @formatter:on
		Cursor c = db.rawQuery(sb.toString(), new String[] { String.valueOf(blogName) });
		if (c != null && c.getCount() > 0) {
			list = new ArrayList<SnsDbHelper.Model>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Model item = new Model();
				int i = 1;
				item.userId = c.getInt(i++);
				item.blogName = c.getString(i++);
				item.nickName = c.getString(i++);
				item.iconId = c.getInt(i++);
				item.isLogin = c.getInt(i++) >= 1;
				item.isBind = c.getInt(i++) >= 1;
				item.accessToken = c.getString(i++);
				item.accessSecret = c.getString(i++);
				item.expireIn = c.getLong(i++);
				item.isSync = c.getInt(i++) >= 1;
				item.bindTime = c.getLong(i++);
				item.refreshToken = c.getString(i++);
				list.add(item);
				c.moveToNext();
			}
			c.close();
		}
		db.close();
		return list;
	}

	/**
	 * Rows for one user filtered by the isbind flag. Returns null when there are no rows.
	 */
	public List<Model> selectAllBind(int userid, boolean isbind) {
		int _isbind = isbind ? 1 : 0;
		List<Model> list = null;
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		// @formatter:off
		sb.append("SELECT").append(SPACE).append("*").append(SPACE).append("FROM").append(SPACE).append(tableName).append(SPACE).append("where")
				.append(SPACE).append(USERID).append("=").append(userid).append(SPACE).append("and").append(SPACE).append(ISBIND).append("=")
				.append(_isbind);
		// @formatter:on
		Cursor c = db.rawQuery(sb.toString(), null);
		if (c != null && c.getCount() > 0) {
			list = new ArrayList<SnsDbHelper.Model>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Model item = new Model();
				int i = 1;
				item.userId = c.getInt(i++);
				item.blogName = c.getString(i++);
				item.nickName = c.getString(i++);
				item.iconId = c.getInt(i++);
				item.isLogin = c.getInt(i++) >= 1;
				item.isBind = c.getInt(i++) >= 1;
				item.accessToken = c.getString(i++);
				item.accessSecret = c.getString(i++);
				item.expireIn = c.getLong(i++);
				item.isSync = c.getInt(i++) >= 1;
				item.bindTime = c.getLong(i++);
				item.refreshToken = c.getString(i++);
				list.add(item);
				c.moveToNext();
			}
		}
		c.close();
		db.close();
		return list;
	}
}
