/*
 * Writes, deletes and reads tracking records in the encrypted HainaDB table through
 * DBCipherHelper. Each call opens the database with DB_PWD and closes it afterwards. Only Content
 * is Base64-encoded; timestamp, Url and AppID are stored as given. Every public method is
 * synchronized on the instance, so one manager's calls never overlap, and each method catches its
 * own exceptions and prints them instead of throwing.
 */
package com.platform.main.sdk.haina;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.Vector;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库管理类，提供对外使用的增删查接口。
 */
@SuppressLint("NewApi")
public class DBCipherManager {
    private static final String TAG = "DBCipherManager";
    private DBCipherHelper dbHelper;

    //构造函数创建辅助类对象
    public DBCipherManager(Context context) {
        // Passing the application context keeps the helper from holding a short-lived caller such
        // as an activity.
        dbHelper = new DBCipherHelper(context.getApplicationContext());
    }

    /**
     * 添加一个对象到数据库中
     * @param bean
     */
    synchronized public void insertData(HainaBean bean){
        try {
            String en_Content = Base64.encodeToString(bean.getContent().getBytes(), Base64.DEFAULT);
            SQLiteDatabase db = dbHelper.getWritableDatabase(DBCipherHelper.DB_PWD);
            // 添加对象数据到数据库中
            ContentValues cv = new ContentValues();
            cv.put("timestamp", bean.getTimestamp());
            cv.put("Url", bean.getUrl());
            cv.put("AppID", bean.getAppid());
            cv.put("Content", en_Content);
            db.insert("HainaDB", null, cv);
            db.close();
            Log.i(TAG, "插入:" + bean.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据id删除数据库中的一个对象
     */
    synchronized public void deleteData(String id) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("id").append(" = ").append("?");
            SQLiteDatabase db = dbHelper.getWritableDatabase(DBCipherHelper.DB_PWD);
            // The caller passes the numeric row id as text, as HainaReport does with
            // String.valueOf(getId()).
            db.delete("HainaDB", sb.toString(), new String[]{id});
            db.close();
            Log.i(TAG, "删除:" + id);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 查询数据库中所有对象
     */
    synchronized public Vector<HainaBean> queryAllData() {
        Vector<HainaBean> vector = new Vector<HainaBean>();
        String table = "HainaDB";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase(DBCipherHelper.DB_PWD);
            cursor = db.query(table, //表名
                    null, //这里代表查询所有列,否则这里放一个表示列名的String数组
                    null, //查询条件
                    null, //查询条件的参数
                    null, //分组条件
                    null, //分组后过滤的条件
                    null);//排序
            // Every row is read with no limit; positions 0 to 4 are id, timestamp, Url, AppID and
            // the encoded Content.
            while (cursor.moveToNext()) {
                // 获得打点数据
                String de_Content = new String(Base64.decode(cursor.getString(4), Base64.DEFAULT));
                HainaBean cInfo = new HainaBean();
                cInfo.setId(cursor.getInt(0));
                cInfo.setTimestamp(cursor.getString(1));
                cInfo.setUrl(cursor.getString(2));
                cInfo.setAppid(cursor.getString(3));
                cInfo.setContent(de_Content);
                vector.add(cInfo);
                Log.i(TAG, "查找:" + cInfo.toString());
            }
            // close runs only when the loop finishes without an exception; the cursor is closed in
            // finally either way.
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an exception, the vector returned holds only the rows read before it.
        Log.i(TAG, "查找全部个数:" + vector.size());
        return vector;
    }
}
