/*
 * Builds and queries a local search index of pendants stored as SI rows. buidIndex and addSI turn
 * each PendantInfo into an SI with parsePendantInfoToSI and insert it, ignoring conflicts.
 * parsePendantInfoToSI copies the text fields, resolves emotion ids to names through PendantDB,
 * and adds lowercased full-pinyin and initials forms of each field. getList reads every row back,
 * searchProp matches a query against those rows, and filter maps the hits back to PendantInfo
 * objects in hit order. The methods that touch a database create their own helper and close the
 * database before returning; getEmotions reads the emotions table the same way.
 */
package com.lorsatec.textgram.emotion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorsatec.textgram.db.SearchDBForProp;
import com.lorsatec.textgram.db.SearchDBForProp.SI;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.utils.CnToSpell;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class EPropSearch {

	/**
	 * Returns one Emotions per row of the emotions table, or an empty list for an empty table. A
	 * row whose parse throws is logged and skipped, so the list can be shorter than the table.
	 */
	public static List<Emotions> getEmotions(Context mContext) {
		List<Emotions> list = new ArrayList<Emotions>();

		PendantDB searchDBForProp = new PendantDB(mContext);
		String sql = "select * from " + searchDBForProp.getEmotionsTableName();

		SQLiteDatabase sDb = searchDBForProp.getReadableDatabase();
		Cursor c = sDb.rawQuery(sql, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					Emotions emo = new Emotions();
					searchDBForProp.parceCursorToEmotions(c, emo);
					list.add(emo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
		}

		if (c != null) {
			c.close();
		}

		if (sDb != null) {
			sDb.close();
		}
		return list;
	}

	/**
	 * Returns the pendants in the order of the search hits. An empty or null argument gives an
	 * empty Vector. A propid missing from source (deleted, or not on this tab) is left out.
	 */
	public static Vector<PendantInfo> filter(List<SI> list,
			LinkedHashMap<Integer, PendantInfo> source) {
		Vector<PendantInfo> result;
		if (list == null || list.size() == 0 || source == null
				|| source.size() == 0) {
			result = new Vector<PendantInfo>();
		} else {
			result = new Vector<PendantInfo>();
			for (SI si : list) {
				// Lookup is by propid key, so a propid that appears twice among the hits puts the
				// same PendantInfo in the result twice.
				PendantInfo info = source.get(si.propid);
				if (info != null) {
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * Matching is plain case-sensitive String.contains on the stored fields. A null, empty or
	 * whitespace-only query gives an empty list, and so does a null or empty index list.
	 */
	public static List<SI> searchProp(final List<SI> list,
			final String searchStr) {
		if (TextUtils.isEmpty(searchStr) || searchStr.trim().length() == 0) {
			return new ArrayList<SI>();
		}
		List<SI> result = new Vector<SI>();
		if (list == null || list.size() <= 0) {
			return result;
		}
		for (SI info : list) {
			// Only the first character of the query picks the path. If it is outside
			// U+4E00–U+9FA5, the pinyin and initials fields are tried first. Those were lowercased
			// at index time, so "zh" matches a name_pinyin of "zhuzi" but "ZH" does not. A query
			// starting with a Chinese character skips straight to the raw fields below.
			char i = searchStr.charAt(0);
			// Non-Chinese input is matched against the pinyin fields first
			if (!Character.toString(i).matches(
					"[\\u4E00-\\u9FA5]+")
					&& (info.name_pinyin.contains(searchStr)
						|| info.name_py.contains(searchStr)
						|| info.classname_pinyin.contains(searchStr)
						|| info.classname_py.contains(searchStr)
						|| info.emotionname.contains(searchStr)
						|| info.emotionname_pinyin.contains(searchStr)
						|| info.emotionname_py.contains(searchStr)
						|| info.addtime.contains(searchStr)
						|| info.addtime_pinyin.contains(searchStr)
						|| info.addtime_py.contains(searchStr))) {
				result.add(info);
				// Skips the raw-field check so an SI that matches both field groups is added only
				// once.
				continue;
			}
			// Raw fields are checked for every query, so a Latin query that misses the pinyin
			// forms can still hit name, memo, classname, emotionname or addtime directly.
			if (info.name.contains(searchStr)
					|| info.memo.contains(searchStr)
					|| info.classname.contains(searchStr)
					|| info.emotionname.contains(searchStr)
					|| info.addtime.contains(searchStr)) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * Nothing is written when the pendant has no searchable text. With CONFLICT_IGNORE, SQLite
	 * drops a row that would break a table constraint and keeps the existing row unchanged.
	 */
	public static void addSI(PendantInfo mInfo, Context context) {
		SI si = parsePendantInfoToSI(mInfo, context);
		if (si == null) {
			return;
		}
		SearchDBForProp searchDBForProp = new SearchDBForProp(context);
		SQLiteDatabase sDb = searchDBForProp.getReadableDatabase();
		ContentValues c = new ContentValues();
		searchDBForProp.SIToContentValues(si, c);
		sDb.insertWithOnConflict(searchDBForProp.getTableName(), null, c,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (sDb != null) {
			sDb.close();
		}
	}

	public static void deleteSIByIds() {

	}

	/**
	 * Receives the zero-based position of the pendant just handled and the total count. It is
	 * called on whatever thread runs buidIndex.
	 */
	public static interface IProgress {
		public void onProgress(int position, int totalSize);
	}

	/**
	 * Indexes the pendants from getPendants(1). Returns false when there are none; otherwise it
	 * returns true after the loop, whatever any single insert did.
	 */
	public static boolean buidIndex(Context context, IProgress iProgress) {
		LinkedHashMap<Integer, PendantInfo> mPendants = PendantManager
				.getInstance(context).getPendants(1);
		if (mPendants == null || mPendants.size() <= 0) {
			return false;
		}
		// The map values are copied into a list so each pendant has a position to report through
		// IProgress.
		ArrayList<PendantInfo> list = new ArrayList<PendantInfo>();
		Iterator<Map.Entry<Integer, PendantInfo>> iter = mPendants.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, PendantInfo> entry = (Map.Entry<Integer, PendantInfo>) iter
					.next();
			PendantInfo val = (PendantInfo) entry.getValue();
			list.add(val);
		}

		SearchDBForProp searchDBForProp = new SearchDBForProp(context);
		SQLiteDatabase sDb = searchDBForProp.getReadableDatabase();
		ContentValues c = new ContentValues();
		int all = list.size();
		for (int i = 0; i < all; i++) {
			PendantInfo pi = list.get(i);
			if (pi != null) {
				SI si = parsePendantInfoToSI(pi, context);
				if (si != null) {
					searchDBForProp.SIToContentValues(si, c);
					sDb.insertWithOnConflict(searchDBForProp.getTableName(), null,
							c, SQLiteDatabase.CONFLICT_IGNORE);
				}
				// Progress is reported for every non-null pendant, even one that produced no SI;
				// null entries are passed over without a callback. With 3 pendants the calls are
				// (0,3), (1,3), (2,3).
				iProgress.onProgress(i, all);
			}
		}
		if (sDb != null) {
			sDb.close();
		}
		return true;
	}

	/**
	 * Same indexing as the overload above, without progress callbacks.
	 */
	public static boolean buidIndex(Context context) {
		LinkedHashMap<Integer, PendantInfo> mPendants = PendantManager
				.getInstance(context).getPendants(1);
		if (mPendants == null || mPendants.size() <= 0) {
			return false;
		}
		ArrayList<PendantInfo> list = new ArrayList<PendantInfo>();
		Iterator<Map.Entry<Integer, PendantInfo>> iter = mPendants.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, PendantInfo> entry = (Map.Entry<Integer, PendantInfo>) iter
					.next();
			PendantInfo val = (PendantInfo) entry.getValue();
			list.add(val);
		}

		SearchDBForProp searchDBForProp = new SearchDBForProp(context);
		SQLiteDatabase sDb = searchDBForProp.getReadableDatabase();
		ContentValues c = new ContentValues();
		for (PendantInfo pi : list) {
			if (pi != null) {
				SI si = parsePendantInfoToSI(pi, context);
				if (si != null) {
					searchDBForProp.SIToContentValues(si, c);
					sDb.insertWithOnConflict(searchDBForProp.getTableName(), null,
							c, SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
		}
		if (sDb != null) {
			sDb.close();
		}
		return true;
	}

	/**
	 * Returns null for a null pendant, or when name, memo, class name and the joined emotion names
	 * are all empty.
	 */
	public static SI parsePendantInfoToSI(PendantInfo mInfo, Context context) {
		SI si = null;

		if (mInfo != null) {

			String name = mInfo.name;
			String memo = mInfo.memo;
			String classname = mInfo.className;
			StringBuilder _emotionname = new StringBuilder();
			PendantDB pendantDB = new PendantDB(context);
			String emotion_id = mInfo.emotion_id;
			// emotion_id is a comma-separated id list. Each id is looked up, and the names are
			// appended with no separator. For "3,,7", the empty part is skipped and the names of 3
			// and 7 run together. A part that is not a number throws inside the try, is logged and
			// skipped.
			String[] emotion_ids = emotion_id.split(",");
			for (int i = 0; i < emotion_ids.length; i++) {
				String str = emotion_ids[i];
				if (!TextUtils.isEmpty(str)) {
					try {
						int parseInt = Integer.parseInt(emotion_ids[i]);
						Emotions emotion = pendantDB.queryEmotionsById(parseInt);
						if (emotion != null) {
							String s = emotion.name;
							if (!TextUtils.isEmpty(s)) {
								_emotionname.append(s);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			String emotionname = _emotionname.toString();

			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(memo)
					&& TextUtils.isEmpty(classname)
					&& TextUtils.isEmpty(emotionname)) {
				return si;
			}

			si = new SI();
			si.propid = mInfo.id;
			si.name = name;
			si.memo = memo;
			si.classname = classname;
			si.emotionname = emotionname;
			// The date text comes from Date.toLocaleString, so its format, and which date queries
			// match, depend on the device locale.
			String addtime = new Date(mInfo.downloadTime).toLocaleString();
			si.addtime = addtime;
			// Each text field gets a full-pinyin form and an initials form. The utils TextUtils
			// conversion is tried first, and CnToSpell is used only if it throws.
			try {
				si.name_pinyin = com.lorsatec.textgram.utils.TextUtils
						.getPingYin(name);
			} catch (Exception e) {
				si.name_pinyin = CnToSpell.getFullSpell(name);
			}
			try {
				si.name_py = com.lorsatec.textgram.utils.TextUtils
						.getPinYinHeadChar(name);
			} catch (Exception e) {
				si.name_py = CnToSpell.getFirstSpell(name);
			}
			try {
				si.meno_pinyin = com.lorsatec.textgram.utils.TextUtils
						.getPingYin(memo);
			} catch (Exception e) {
				si.meno_pinyin = CnToSpell.getFullSpell(memo);
			}
			try {
				si.meno_py = com.lorsatec.textgram.utils.TextUtils
						.getPinYinHeadChar(memo);
			} catch (Exception e) {
				si.meno_py = CnToSpell.getFirstSpell(memo);
			}
			try {
				si.classname_pinyin = com.lorsatec.textgram.utils.TextUtils
						.getPingYin(classname);
			} catch (Exception e) {
				si.classname_pinyin = CnToSpell.getFullSpell(classname);
			}
			try {
				si.classname_py = com.lorsatec.textgram.utils.TextUtils
						.getPinYinHeadChar(classname);
			} catch (Exception e) {
				si.classname_py = CnToSpell.getFirstSpell(classname);
			}
			try {
				si.emotionname_pinyin = com.lorsatec.textgram.utils.TextUtils
						.getPingYin(emotionname);
			} catch (Exception e) {
				si.emotionname_pinyin = CnToSpell.getFullSpell(emotionname);
			}
			try {
				si.emotionname_py = com.lorsatec.textgram.utils.TextUtils
						.getPinYinHeadChar(emotionname);
			} catch (Exception e) {
				si.emotionname_py = CnToSpell.getFirstSpell(emotionname);
			}

			try {
				si.addtime_pinyin = com.lorsatec.textgram.utils.TextUtils
						.getPingYin(addtime);
			} catch (Exception e) {
				si.addtime_pinyin = CnToSpell.getFullSpell(addtime);
			}

			try {
				si.addtime_py = com.lorsatec.textgram.utils.TextUtils
						.getPinYinHeadChar(addtime);
			} catch (Exception e) {
				si.addtime_py = CnToSpell.getFirstSpell(addtime);
			}

			// Lowercasing here is what lets searchProp match lowercase input against the pinyin
			// fields.
			si.name_pinyin = si.name_pinyin.toLowerCase();
			si.name_py = si.name_py.toLowerCase();
			si.meno_pinyin = si.meno_pinyin.toLowerCase();
			si.meno_py = si.meno_py.toLowerCase();
			si.classname_pinyin = si.classname_pinyin.toLowerCase();
			si.classname_py = si.classname_py.toLowerCase();
			si.emotionname_pinyin = si.emotionname_pinyin.toLowerCase();
			si.emotionname_py = si.emotionname_py.toLowerCase();
			si.addtime_pinyin = si.addtime_pinyin.toLowerCase();
			si.addtime_py = si.addtime_py.toLowerCase();
			// When the name has no pinyin, firstchar keeps whatever default SI gives it.
			if (si.name_pinyin.length() > 0) {
				si.firstchar = String.valueOf(si.name_pinyin.charAt(0));
			}
			// createtime records when the SI was built, not when the pendant was downloaded.
			si.createtime = System.currentTimeMillis();
		}
		return si;
	}

	/**
	 * Returns every row of the index table, parsed by SearchDBForProp.parse, or an empty list when
	 * the table is empty.
	 */
	public static List<SI> getList(Context context) {

		List<SI> list = new ArrayList<SI>();

		SearchDBForProp searchDBForProp = new SearchDBForProp(context);
		String sql = "select * from " + searchDBForProp.getTableName();

		SQLiteDatabase sDb = searchDBForProp.getReadableDatabase();
		Cursor c = sDb.rawQuery(sql, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				SI si = searchDBForProp.parse(c);
				list.add(si);
				c.moveToNext();
			}
		}

		if (c != null) {
			c.close();
		}

		if (sDb != null) {
			sDb.close();
		}
		return list;
	}
}
