/*
 * Fetches the ad list from the server's huotusns/ad endpoint, keeps it in a local ad table and
 * hands out one unshown ad at a time. The getADStr overload without a listener sends the response
 * to parseResult, which builds ADModel objects and passes any it found to saveADs. saveADs
 * replaces the table's set of ads with the new ones. getAAD later reads the highest-weight row
 * whose tag is 0, and updateAd sets that ad's tag to 1 so the next getAAD call skips it. Each
 * database method opens its own ADDB and closes the database it used.
 */
package com.lorsatec.textgram.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorsatec.textgram.db.ADDB;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AD {

	static Object lock = new Object();
	
	/**
	 * 获取AD当时表达值
	 * @param mContext
	 */
	public static void getADStr(Context mContext,DataLoader.DataListener dataListener)
	{
		// The caller's listener gets the raw response directly, so this overload stores nothing
		// itself.
		String url = Constant.SERVER_HOST + "huotusns/ad";
		DataLoader2 dataLoader = new DataLoader2();
		dataLoader.getData(url, null, mContext, dataListener);
	}
	
	
	/**
	 * 获取AD当时表达值
	 * @param context
	 */
	public static void getADStr(final Context context)
	{
		String url = Constant.SERVER_HOST + "huotusns/ad";
		DataLoader2 mDataLoader = new DataLoader2();
		// onFail does nothing, so a failed request leaves the stored ads as they were.
		mDataLoader.getData(url, null, context, new DataLoader.DataListener() {
			
			@Override
			public void onFinish(String result) {
				parseResult(context, result);
			}
			
			@Override
			public void onFail(String error) {
				
			}
		});
	}
	/**
	 * 解析
	 * @param context
	 * @param result
	 */
	public static void parseResult(Context context,String result)
	{
		List<ADModel> models = new ArrayList<ADModel>();
		if (!TextUtils.isEmpty(result)) {
			try {
				// A body that is not a JSON object throws here and leaves the list empty. A
				// missing results array or non-object entries are skipped without error.
				JSONArray ja = new JSONObject(result).optJSONArray("results");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						if (jo == null)
							continue;
						ADModel tm = ADModel.parese(jo);
						if (tm != null)
							models.add(tm);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Only a non-empty list reaches saveADs, so an empty or unparseable reply keeps the
		// previous ads. saveADs needs at least one model to build its WHERE clause.
		if(models.size() > 0)
			saveADs(context, models);
	}
	
	/**
	 * 设置该广告显示过一次
	 * @param Ad
	 */
	public static void updateAd(Context context,ADModel Ad)
	{
		ADDB adDB = new ADDB(context);
		String tableName = adDB.getAdTableName();
		// tag 1 marks the ad as shown, and getAAD only selects rows with tag 0.
		String sql = "update or ignore " + tableName + " set tag = 1 where adid= " + Ad.id;
		SQLiteDatabase sDb = adDB.getReadableDatabase();
		sDb.execSQL(sql);
		sDb.close();
	}
	
	/**
	 * 去AD数据库获得一条AD
	 * @param context
	 * @return
	 */
	public static ADModel getAAD(Context context)
	{
		ADModel adModel = null;
		ADDB adDB = new ADDB(context);
		String tableName = adDB.getAdTableName();
		// Picks the highest weight among unshown ads. LIMIT 1 means the loop below reads at most
		// one row. Null is returned when the table is empty or every ad has tag 1.
		String sql = "select * from " + tableName + " where tag=0 order by weight desc limit 1";
		SQLiteDatabase sDb = adDB.getReadableDatabase();
		Cursor c = sDb.rawQuery(sql, null);
		if(c != null && c.getCount() > 0 )
		{
			c.moveToFirst();
			while (!c.isAfterLast()) {
				
				adModel = adDB.parse(c);
				c.moveToNext();
			}
		}
		if (c != null)
			c.close();
		if (sDb != null)
			sDb.close();
		return adModel;
	}
	
	/**
	 * 保存到数据库里面
	 * @param context
	 * @param ads
	 */
	 public static void saveADs(Context context,List<ADModel> ads)
	 {
		 ADDB adDB = new ADDB(context);
		 
	    SQLiteDatabase db = adDB.getWritableDatabase();
	    ContentValues c = new ContentValues();
		StringBuilder builder = new StringBuilder();
		// Builds a delete that removes stored ads missing from the new list. For ids 3 and 7 the
		// statement ends in where adid != 3 and adid != 7.
		builder.append("delete from ");
		builder.append(adDB.getAdTableName());
		builder.append(" where ");
		for (int i = 0; i < ads.size(); i++) {
			ADModel t = ads.get(i);
			if(i == 0)
				builder.append(" adid != " + t.id +" ");
			else
				builder.append("and adid != " + t.id +" ");
		}
		db.execSQL(builder.toString());
	    // CONFLICT_IGNORE skips any insert that would break a table constraint and leaves the
	    // existing row, including its tag, untouched.
	    for (ADModel ADModel : ads) {
	    	adDB.ADModelToContentValues(ADModel, c);
	    	db.insertWithOnConflict(adDB.getAdTableName(), null, c, SQLiteDatabase.CONFLICT_IGNORE);
		}
	    if (db != null)
	      db.close();
	  }
	
	/**
	 * Holds one ad. -1 and null mark fields that the JSON did not supply.
	 */
	public static class ADModel {
		// id
		public int id = -1;
		// 图片url"picUrl"
		public String picUrl = null;
		// 链接"androidLinkUrl"
		public String linkUrl = null;
		// 图片id
		public int picId = -1;
		// 权重
		public int weight = -1;

		/**
		 * Uses optInt and optString defaults, so missing keys never throw and an object is always
		 * returned. linkUrl is read from the androidLinkUrl key.
		 */
		public static ADModel parese(JSONObject jObject) {
			ADModel a = new ADModel();
			a.id = jObject.optInt("id", -1);
			a.picUrl = jObject.optString("picUrl", null);
			a.linkUrl = jObject.optString("androidLinkUrl", null);
			a.picId = jObject.optInt("picId", -1);
			a.weight = jObject.optInt("weight", -1);
			return a;
		}
	}
}
