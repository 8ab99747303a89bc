/*
 * Keeps tracking records in an unencrypted SQLite table named HainaDB, using the same table
 * statement as the encrypted helper plus a Sign value read from position 5. Content is
 * Base64-encoded on insert and decoded on read; the other fields are stored as given. The insert,
 * delete and query methods are synchronized on the helper, open the database on each call, close
 * it afterwards and swallow exceptions. Failures therefore show up as missing rows, null or an
 * empty vector, not as thrown errors.
 */
package com.platform.main.sdk.haina;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.util.Vector;

/**
 * 打点数据库辅助类，提供打点记录的增删查，内容字段以Base64编码后存储。
 */
@SuppressLint("NewApi")
public class HainaDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "HainaDBHelper";
    private static final int Version = 1;
    private static final int BASE64_FLAG = Base64.DEFAULT;

    public HainaDBHelper(Context context) {
        super(context, context.getPackageName() + ".haina_track.db", null, Version);
        // The constructor opens the writable database at once; any exception inside createData is
        // discarded, so construction does not fail there.
        createData();
    }

    /**
     * @description 建立一个数据库时只会执行一次onCreate函数
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HainaDBTabels.UserInfoTable);
    }

/**
 * @description SQLiteOpenHelper中的两个抽象函数之一，需要Override一下，数据库的版本号发生变化时执行
 * @param db
 * @param oldVersion
 * @param newVersion
 */
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
}
    /**
     * 生成数据库
     */
    public void createData() {
        try {
            getWritableDatabase().execSQL(HainaDBTabels.UserInfoTable);
            Log.i(TAG, "数据库:createData");
        } catch (Exception e){

        }
    }


    /**
     * 添加一个对象到数据库中
     * @param bean
     */
    synchronized public void insertData(HainaBean bean){
        // Content is encoded before the try block, so a null content throws here and reaches the
        // caller instead of being swallowed.
        String en_Content = Base64.encodeToString(bean.getContent().getBytes(), BASE64_FLAG);
        ContentValues cv = new ContentValues();
        cv.put("timestamp", bean.getTimestamp());
        cv.put("Url", bean.getUrl());
        cv.put("AppID", bean.getAppid());
        cv.put("Content", en_Content);
        cv.put("Sign", bean.getSign());
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insert("HainaDB", null, cv);
            db.close();
            Log.i(TAG, "插入:" + bean.toString());
        } catch (Exception e){

        }
    }

    /**
     * 根据时间戳删除数据库中的对象
     */
    synchronized public void deleteData(String timestamp) {
        String whereClause = "timestamp=?";
        // Every row with this timestamp is deleted, not only one; String.valueOf turns a null
        // timestamp into the text "null" instead of throwing.
        String [] whereArgs = new String[]{String.valueOf(timestamp)};
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("HainaDB", whereClause, whereArgs);
            db.close();
            Log.i(TAG, "删除:" + timestamp);
        } catch (Exception e){

        }
    }

    /**
     * 查询数据库中第一个对象
     */
    synchronized public HainaBean queryFirstData() {
        HainaBean cInfo = null;
        String table = "HainaDB";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(table, //表名
                    null, //这里代表查询所有列
                    null, //查询条件
                    null, //查询条件的参数
                    null, //分组条件
                    null, //分组后过滤的条件
                    null);//排序
            // The query has no ORDER BY, so "first" is simply the first row it returns; an empty
            // table leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                // 获得打点数据
                String de_Content = new String(Base64.decode(cursor.getString(4), BASE64_FLAG));
                cInfo = new HainaBean();
                cInfo.setId(cursor.getInt(0));
                cInfo.setTimestamp(cursor.getString(1));
                cInfo.setUrl(cursor.getString(2));
                cInfo.setAppid(cursor.getString(3));
                cInfo.setContent(de_Content);
                // Position 5 holds Sign, which the encrypted manager neither writes nor reads.
                cInfo.setSign(cursor.getString(5));
                Log.i(TAG, "查找:" + cInfo.toString());
            }
            db.close();
        } catch (Exception e){

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cInfo;
    }

    /**
     * 查询数据库中的对象，最多返回10条
     */
    synchronized public Vector<HainaBean> queryAllData() {
        Vector<HainaBean> vector = new Vector<HainaBean>();
        String table = "HainaDB";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(table, //表名
                    null, //这里代表查询所有列
                    null, //查询条件
                    null, //查询条件的参数
                    null, //分组条件
                    null, //分组后过滤的条件
                    null);//排序
            if (cursor != null && cursor.moveToFirst()) {
                // The loop test advances the cursor before it checks the size, so it stops after
                // the tenth row: once the tenth bean is added, size is 10 and the condition fails
                // even when more rows remain.
                do {
                    // 获得打点数据
                    String de_Content = new String(Base64.decode(cursor.getString(4), Base64.DEFAULT));
                    HainaBean cInfo = new HainaBean();
                    cInfo.setId(cursor.getInt(0));
                    cInfo.setTimestamp(cursor.getString(1));
                    cInfo.setUrl(cursor.getString(2));
                    cInfo.setAppid(cursor.getString(3));
                    cInfo.setContent(de_Content);
                    cInfo.setSign(cursor.getString(5));
                    vector.add(cInfo);
                    Log.i(TAG, "查找:" + cInfo.toString());
                } while (cursor.moveToNext() && vector.size() < 10);
            }
            // db.close runs only on the normal path; after an exception, the cursor is still
            // closed in finally and the beans read so far are returned.
            db.close();
        } catch (Exception e){

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "查找全部个数:" + vector.size());
        return vector;
    }

}
