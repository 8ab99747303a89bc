/*
 * Opens an SQLCipher-encrypted database file named after the app's package, separate from the
 * unencrypted tracking database, and creates its table from HainaDBTabels.UserInfoTable on first
 * open. Callers must pass DB_PWD when they open it.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 加密打点数据库辅助类，负责加载SQLCipher库并创建数据表。
 */
public class DBCipherHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBCipherHelper";
    private static final int DB_VERSION = 1;//数据库版本号
    public static final String DB_PWD = "DB_PASSWORD_PLACEHOLDER"; //数据库密码
    //构造函数
    public DBCipherHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // loadLibs runs in the constructor, before any database is opened through this helper,
        // because SQLCipher needs its native libraries loaded first.
        SQLiteDatabase.loadLibs(context);
    }

    public DBCipherHelper(Context context) {
        this(context, context.getPackageName() + ".haina_track.sqlcipher.db", null, DB_VERSION);
    }

    /**
     * @description 建立一个数据库时只会执行一次onCreate函数
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A failure here is only logged, so opening the database does not throw because of it.
            db.execSQL(HainaDBTabels.UserInfoTable);
            Log.i(TAG, "生成数据库");
        } catch (SQLException e){
            Log.e(TAG, "onCreate haina_track.sqlcipher.db Error: " + e.toString());
        }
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



}
