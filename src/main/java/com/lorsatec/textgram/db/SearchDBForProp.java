/*
 * Opens a searchable prop catalogue held in a SQLite database named "si". On construction it seeds
 * the database by copying a bundled asset of that name into the app's database directory when no
 * openable file is there. The search_pendants table keeps name, memo, class, emotion and time text
 * for each prop, each alongside _pinyin and _py variants. SIToContentValues and parse convert
 * between SI and a row, and parse reads by column position.
 */
package com.lorsatec.textgram.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDBForProp extends SQLiteOpenHelper {
	private static String mDbName = "si";
	private String mDbDir = "";
	private String mTableName = "search_pendants";
	private Context mContext;
	
	public SearchDBForProp(Context context) {
		super(context, mDbName, null, 1);
		mContext = context;
		// The parent of getDatabasePath plus "/" is the directory DBTools joins the name onto.
		// Copying here, before the helper opens anything, lets it open the copied file, and
		// onCreate's "if not exists" leaves a copied table intact.
		mDbDir = context.getDatabasePath(mDbName).getParent()+"/";
		DBTools.copydb(context, mDbDir, mDbName);
	}
	public String getTableName() {
		return mTableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// parse depends on this order: id at 0, propid at 1 through createtime at 18.
		// emotionname_pinyin and emotionname_py have no declared type.
		String sql = "create table if not exists "+mTableName+" (id integer primary key autoincrement,"
				+ "propid integer unique, name text,name_pinyin text,name_py text,"
 +"memo text,meno_pinyin text,meno_py text,classname text,classname_pinyin text,classname_py text,"
				+"emotionname text,emotionname_pinyin,emotionname_py,addtime text,addtime_pinyin text,addtime_py text,firstchar text,createtime long)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * id is left out so SQLite assigns it. propid is unique, so a second row with the same propid
	 * violates that constraint.
	 */
	public void SIToContentValues(SI si,ContentValues values){
		values.put("propid", si.propid);
		values.put("name", si.name);
		values.put("name_pinyin", si.name_pinyin);
		values.put("name_py", si.name_py);
		values.put("memo", si.memo);
		values.put("meno_pinyin", si.meno_pinyin);
		values.put("meno_py", si.meno_py);
		values.put("classname", si.classname);
		values.put("classname_pinyin", si.classname_pinyin);
		values.put("classname_py", si.classname_py);
		values.put("emotionname", si.emotionname);
		values.put("emotionname_pinyin", si.emotionname_pinyin);
		values.put("emotionname_py", si.emotionname_py);
		values.put("addtime", si.addtime);
		values.put("addtime_pinyin", si.addtime_pinyin);
		values.put("addtime_py", si.addtime_py);
		values.put("firstchar", si.firstchar);
		values.put("createtime", si.createtime);
	}
	
	/**
	 * Expects a cursor over every column in table order, as from select *, and skips index 0 (the
	 * id).
	 */
	public SI parse(Cursor cursor){
		SI si = new SI();
		si.propid = cursor.getInt(1);
		si.name = cursor.getString(2);
		si.name_pinyin = cursor.getString(3);
		si.name_py = cursor.getString(4);
		si.memo = cursor.getString(5);
		si.meno_pinyin = cursor.getString(6);
		si.meno_py = cursor.getString(7);
		si.classname = cursor.getString(8);
		si.classname_pinyin = cursor.getString(9);
		si.classname_py = cursor.getString(10);
		si.emotionname = cursor.getString(11);
		si.emotionname_pinyin = cursor.getString(12);
		si.emotionname_py = cursor.getString(13);
		si.addtime = cursor.getString(14);
		si.addtime_pinyin = cursor.getString(15);
		si.addtime_py = cursor .getString(16);
		si.firstchar = cursor.getString(17);
		si.createtime = cursor.getLong(18);
		return si;
	}
	
	/**
	 * The defaults mark an unset record: propid -1, empty strings, and createtime 0 from Java's
	 * field default.
	 */
	public static class SI{
		public int propid;			 			/**头饰 id**/
		public String name;		 				/**头饰名称**/
		public String name_pinyin;				/**头饰拼音**/
		public String name_py;					/**头饰拼音首字母**/
		public String memo;						/**头饰说明**/
		public String meno_pinyin; 				/**头饰说明拼音**/
		public String meno_py;					/**头饰说明拼音首字**/
		public String classname;				/**头饰分类名称**/
		public String classname_pinyin;			/**头饰分类拼音**/
		public String classname_py;				/**头饰分类拼音首字**/
		public String emotionname;				/**头饰心情名称**/
		public String emotionname_pinyin;		/**头饰心情名称拼音**/
		public String emotionname_py;			/**头饰心情名称拼音首字**/
		public String addtime;					/**头饰时间描述**/
		public String addtime_pinyin;			/**头饰时间描述拼音**/
		public String addtime_py;				/**头饰时间描述拼音首字**/
		public String firstchar;				/**心情名首字**/
		public long createtime;
		
		public SI(){
			propid          = -1; 			 			
			name            = ""; 		 			
			name_pinyin     = "";				
			name_py         = "";					
			memo            = "";						
			meno_pinyin     = ""; 				
			meno_py         = "";					
			classname       = "";				
			classname_pinyin= ""; 			
			classname_py    = "";				
			emotionname     = "";				
			emotionname_pinyin = ""; 		
			emotionname_py  = "";			
			addtime         = "";					
			addtime_pinyin  = "";			
			addtime_py      = "";				
			firstchar       = "";							
		}
	}
	
	
}
