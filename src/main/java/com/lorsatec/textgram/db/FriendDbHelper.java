/*
 * Keeps a per-package SQLite database (name ending ".friend", version 2) with three tables: share
 * history, friends and selected friends. The list readers open the database themselves, map rows
 * by column position into FriendsInfo or ShareHistoryModel, and close it before returning. The
 * insert and delete methods take the caller's SQLiteDatabase and leave opening and closing to the
 * caller. Friends and selected friends share one schema keyed on (atName, weiboName), so
 * insert-or-replace overwrites a row with the same pair.
 */
package com.lorsatec.textgram.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorsatec.textgram.share.beans.FriendsInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendDbHelper extends SQLiteOpenHelper {

	private String mHistoryTableName = "history";
    private String mFriendsTableName = "friends";
    private String mSelectedFriendsTableName = "selectedfriends";

    public FriendDbHelper(Context context) {
        super(context, context.getPackageName() + ".friend", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each row is one recipient of one share, and rows with the same createTime together form
        // one share, which select regroups.
        String historySql = "create table " +
                mHistoryTableName +
                " (createTime long,atName text,snsName  text," +
                "constraint pk primary key (createTime,atName,snsName))";
        db.execSQL(historySql);

        // beizhuFirstPin has no declared type. Readers and inserts rely on this exact order, nick
        // at 0 through weiboName at 8, and selectedfriends repeats it.
        String friendsSql = "create table " + mFriendsTableName + "(nick text,nickPinYin	text,nickFirstPin text,beizhuName text" +
                ",beizhuPinYin text,beizhuFirstPin,firstChar text,atName text" +
                ",weiboName text,constraint pk primary key (atName,weiboName))";
        db.execSQL(friendsSql);

        String selectedFriendsSql = "create table " + mSelectedFriendsTableName + "(nick text,nickPinYin	text,nickFirstPin text,beizhuName text" +
                ",beizhuPinYin text,beizhuFirstPin,firstChar text,atName text" +
                ",weiboName text,constraint pk primary key (atName,weiboName))";
        db.execSQL(selectedFriendsSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * With a null or empty atName this returns every friend of snsName, otherwise only the
     * matching atName. String.valueOf turns a null snsName into the text "null".
     */
    public List<FriendsInfo> getFriendsList(String snsName,String atName) {
        List<FriendsInfo> list = new ArrayList<FriendsInfo>();
        String atNameSql = "";
        String[] args = new String[] { String.valueOf(snsName) };
        if (!TextUtils.isEmpty(atName)) {
            atNameSql = " and atName=?";
            args = new String[] { String.valueOf(snsName), atName };
        }
        String sql = "select * from " + mFriendsTableName + " where weiboName=?" + atNameSql;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        // An empty result returns an empty list.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                FriendsInfo fi = new FriendsInfo();
                fi.setNick(c.getString(0));
                fi.setNickPinYin(c.getString(1));
                fi.setNickFirstPin(c.getString(2));
                fi.setBeizhuName(c.getString(3));
                fi.setBeizhuPinYin(c.getString(4));
                fi.setBeizhuFirstPin(c.getString(5));
                fi.setFirstChar(c.getString(6));
                fi.setAtName(c.getString(7));
                fi.setWeiboName(c.getString(8));
                list.add(fi);
                c.moveToNext();
            }
            c.close();
        }

        // Closes the helper's shared database instance before returning.
        db.close();
        return list;
    }

    /**
     * Every field goes through String.valueOf, so a null field is stored as the text "null" rather
     * than SQL NULL. Values bind by position in table column order.
     */
    public void insert(SQLiteDatabase db,FriendsInfo fi) {
        if (fi != null) {
            String sql = "insert or replace into " + mFriendsTableName + " values(?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] {
                    String.valueOf(fi.getNick()),
                    String.valueOf(fi.getNickPinYin()),
                    String.valueOf(fi.getNickFirstPin()),
                    String.valueOf(fi.getBeizhuName()),
                    String.valueOf(fi.getBeizhuPinYin()),
                    String.valueOf(fi.getBeizhuFirstPin()),
                    String.valueOf(fi.getFirstChar()),
                    String.valueOf(fi.getAtName()),
                    String.valueOf(fi.getWeiboName()) });
        }
    }

    /**
     * Skips the row when createTime is 0 or either name is null or empty. A repeat of the same
     * three values replaces the earlier row.
     */
    public void insert(SQLiteDatabase db,long createTime,String atName,String snsName) {
        if (createTime != 0 && !TextUtils.isEmpty(atName) && !TextUtils.isEmpty(snsName)) {
            String sql = "insert or replace into " + mHistoryTableName +" values(?,?,?)";
            db.execSQL(sql, new Object[] { createTime, atName, snsName });
        }
    }

    /**
     * Binds exactly as insert does, but into selectedfriends.
     */
    public void insertSelectFriend(SQLiteDatabase db,FriendsInfo fi) {
        if (fi != null) {
            String sql = "insert or replace into " + mSelectedFriendsTableName + " values(?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[] {
                    String.valueOf(fi.getNick()),
                    String.valueOf(fi.getNickPinYin()),
                    String.valueOf(fi.getNickFirstPin()),
                    String.valueOf(fi.getBeizhuName()),
                    String.valueOf(fi.getBeizhuPinYin()),
                    String.valueOf(fi.getBeizhuFirstPin()),
                    String.valueOf(fi.getFirstChar()),
                    String.valueOf(fi.getAtName()),
                    String.valueOf(fi.getWeiboName()) });
        }
    }

    /**
     * true selects rows whose weiboName is exactly 'contacts', and false selects all the others.
     */
    public List<FriendsInfo> getSelectedFriendsList(boolean isContacts) {
        List<FriendsInfo> list = new ArrayList<FriendsInfo>();
        String where = "";
        if (isContacts) {
            where = " where weiboName='contacts'";
        } else {
            where = " where weiboName!='contacts'";
        }
        String sql = "select * from " + mSelectedFriendsTableName + where;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                FriendsInfo fi = new FriendsInfo();
                fi.setNick(c.getString(0));
                fi.setNickPinYin(c.getString(1));
                fi.setNickFirstPin(c.getString(2));
                fi.setBeizhuName(c.getString(3));
                fi.setBeizhuPinYin(c.getString(4));
                fi.setBeizhuFirstPin(c.getString(5));
                fi.setFirstChar(c.getString(6));
                fi.setAtName(c.getString(7));
                fi.setWeiboName(c.getString(8));
                list.add(fi);
                c.moveToNext();
            }
            c.close();
        }

        db.close();
        return list;
    }

    /**
     * Converts both key values with String.valueOf as insertSelectFriend did, so a null key still
     * matches the "null" text it was stored as.
     */
    public void deleteSelectFriend(SQLiteDatabase db,FriendsInfo fi) {
        if (fi != null) {
            String sql = "delete from " + mSelectedFriendsTableName + " where weiboName=? and atName=?";
            db.execSQL(sql, new Object[] { String.valueOf(fi.getWeiboName()), String.valueOf(fi.getAtName()) });
        }
    }

    /**
     * Clears both contact and non-contact selections, and opens and closes the database itself.
     */
    public void deleteAllSelectFriends() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "delete from "+mSelectedFriendsTableName;
        db.execSQL(sql);
        db.close();
    }

    public List<ShareHistoryModel> select(String blogName,String order,int limit) {
        List<ShareHistoryModel> list = new ArrayList<ShareHistoryModel>();
        SQLiteDatabase db = getReadableDatabase();
        // Groups rows by createTime and joins each group's atName values with commas via
        // group_concat, giving one row per share. order and limit are pasted in as text, so order
        // must be a SQL direction; with "desc" and 10 it yields the ten newest shares.
        String sql = "select createTime,snsName,group_concat(atName) as atNames from "+mHistoryTableName+" where snsName=? group by createTime order by createtime "+order+" limit "+limit+";";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(blogName) });
        if (c != null && c.getCount() >0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ShareHistoryModel model = new ShareHistoryModel();
                model.createTime = c.getLong(0);
                model.snsName = c.getString(1);
                model.atNames = c.getString(2);
                list.add(model);
                c.moveToNext();
            }
            c.close();
        }
        db.close();
        return list;
    }
}
