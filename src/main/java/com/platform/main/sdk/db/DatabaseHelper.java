/*
 * Stores order records in a plain SQLite table named DJOrder. The order id, pay type, product id
 * and price are Base64-encoded before writing and decoded when read, while Count and the row id
 * stay numeric. Every lookup, update and delete encodes the caller's order id with the same flag,
 * so it matches the stored text. insertData first calls queryDataByOrderId and writes only when no
 * row has that id, so a duplicate is skipped without error. Both query methods read columns by
 * position, so they depend on the table's column order.
 */
package com.platform.main.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;

/**
 * 订单数据库辅助类，提供订单记录的增删改查，各字段以Base64编码后存储。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final int Version = 1;
    /**
     * Base64.DEFAULT ends its output with a newline, so "A1" is stored as "QTE=\n"; every encode
     * and decode here must use this same flag, or lookups by order id stop matching the stored
     * text.
     */
    private static final int BASE64_FLAG = Base64.DEFAULT;

    public DatabaseHelper(Context context) {
        // The file name is prefixed with the app's package name, so each app gets its own order
        // database.
        super(context, context.getPackageName() + ".bt_order.db", null, Version);
        createData();
    }

    /**
     * @description 建立一个数据库时只会执行一次onCreate函数
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBTabels.UserInfoTable);
    }

    /**
     * 获取可以操作的写数据库
     *
     * @return
     */
    private SQLiteDatabase getWriteDB() {
        return getWritableDatabase();
    }

/**
 * 获取可以操作的读数据库
 *
 * @return
 */
private SQLiteDatabase getReadDB() {
    return getReadableDatabase();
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
        // This runs on every construction, not only when the database is first created, so the
        // table statement executes even when the database already exists.
        getWriteDB().execSQL(DBTabels.UserInfoTable);
        Log.i(TAG, "数据库:createData");
    }

    /**
     * 插入数据，订单号已存在时不插入；
     * insert方法第一个参数是表名，第二个参数一般为null，第三个参数是一个ContentValues
     * 储存的数据是<key：列名，value：想要插入的值>
     * @param bean
     */
    public void insertData(OrderBean bean){
        // The insert is skipped when a row with this order id already exists, so an existing order
        // keeps its old values; updateData is the method that changes them.
        OrderBean existing = queryDataByOrderId(bean.getOrderId());
        if (existing == null) {
            // getBytes uses the platform default charset, and the query methods rebuild strings
            // with new String, which uses the same default, so text round-trips on one device.
            String en_OrderId = Base64.encodeToString(bean.getOrderId().getBytes(), BASE64_FLAG);
            String en_PayType = Base64.encodeToString(bean.getPayType().getBytes(), BASE64_FLAG);
            String en_ProductId = Base64.encodeToString(bean.getProductId().getBytes(), BASE64_FLAG);
            String en_ProductPrice = Base64.encodeToString(bean.getProductPrice().getBytes(), BASE64_FLAG);
            ContentValues cv = new ContentValues();
            cv.put("Count", bean.getCount());
            cv.put("Orderid", en_OrderId);
            cv.put("PayType", en_PayType);
            cv.put("ProductId", en_ProductId);
            cv.put("ProductPrice", en_ProductPrice);
            getWriteDB().insert("DJOrder", null, cv);
            Log.i(TAG, "数据库:insertData");
        }
    }

    /**
     * 根据订单号删除数据，删除条件使用占位符
     *
     * @param OrderId
     */
    public void deleteData(String OrderId) {
        // The id is encoded exactly as at insert time, so the placeholder argument equals the
        // stored column text; when nothing matches, no row is deleted.
        String en_OrderId = Base64.encodeToString(OrderId.getBytes(), BASE64_FLAG);
        String whereClause = "Orderid=?";
        String [] whereArgs = new String[]{en_OrderId};
        getWriteDB().delete("DJOrder", whereClause, whereArgs);
        Log.i(TAG, "数据库:deleteData");
    }

    /**
     * 根据订单号更新数据，更新条件使用占位符
     * update使用ContentValues类来存单行数据，
     * update方法第一个参数是表名，second方法设置新值，third方法设置修改条件
     *
     * @param obj
     */
    public void updateData(OrderBean obj) {
        String en_OrderId = Base64.encodeToString(obj.getOrderId().getBytes(), BASE64_FLAG);
        String en_PayType = Base64.encodeToString(obj.getPayType().getBytes(), BASE64_FLAG);
        String en_ProductId = Base64.encodeToString(obj.getProductId().getBytes(), BASE64_FLAG);
        String en_ProductPrice = Base64.encodeToString(obj.getProductPrice().getBytes(), BASE64_FLAG);
        String whereClause = "Orderid=?";
        String [] whereArgs = new String[]{en_OrderId};
        ContentValues cv = new ContentValues();
        cv.put("Count", obj.getCount());
        // Orderid is rewritten with the same encoded value used in the where clause, so the row
        // keeps its key; when no row matches, update changes nothing and adds no row.
        cv.put("Orderid", en_OrderId);
        cv.put("PayType", en_PayType);
        cv.put("ProductId", en_ProductId);
        cv.put("ProductPrice", en_ProductPrice);
        getWriteDB().update("DJOrder", cv, whereClause, whereArgs);
        Log.i(TAG, "数据库:updateData");
    }

    /**
     * 查找所有数据并存放在一个ArrayList中。
     * @return 所有记录
     */
    public ArrayList<OrderBean> queryAllData() {
        ArrayList<OrderBean> orderList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // 查询获得游标
            cursor = getReadDB().query("DJOrder",//表名
                    null,// 列名
                    null,// 选择
                    null,// 选择参数
                    null,// 以哪一列分组
                    null,// 过滤组
                    null);// 排序

            if (cursor != null && cursor.moveToFirst()) {
                // Positions 0 and 1 are the id and Count, and positions 2 to 5 are the four
                // encoded text columns; an empty table leaves moveToFirst false and returns an
                // empty list.
                do {
                    // 获得订单数据
                    String de_OrderId     = new String(Base64.decode(cursor.getString(2), BASE64_FLAG));
                    String de_PayType     = new String(Base64.decode(cursor.getString(3), BASE64_FLAG));
                    String de_ProductId   = new String(Base64.decode(cursor.getString(4), BASE64_FLAG));
                    String de_ProductPrice= new String(Base64.decode(cursor.getString(5), BASE64_FLAG));
                    OrderBean cInfo = new OrderBean();
                    cInfo.setId(cursor.getInt(0));
                    cInfo.setCount(cursor.getInt(1));
                    cInfo.setOrderId(de_OrderId);
                    cInfo.setPayType(de_PayType);
                    cInfo.setProductId(de_ProductId);
                    cInfo.setProductPrice(de_ProductPrice);
                    orderList.add(cInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){

        } finally {
            // An exception inside the loop is swallowed, so the caller gets the orders read before
            // it, and the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "数据库:queryAllData");
        return orderList;
    }

    /**
     * 根据OrderId返回对应记录
     * @param orderId
     * @return 对应订单信息对象
     */
    public OrderBean queryDataByOrderId(String orderId) {
        //插入前用于判断订单号是否已存在
        String en_OrderId = Base64.encodeToString(orderId.getBytes(), BASE64_FLAG);
        // This stays null when no row matches or when the query throws, and insertData treats null
        // as "order not present".
        OrderBean cInfo = null;
        Cursor cursor = null;
        try {
        // 查询获得游标
        cursor = getReadDB().query("DJOrder",// 表名
                null, // 列名
                "Orderid=\"" + en_OrderId + "\"", // 查询条件
                null, // 查询条件参数
                null, // 分组
                null, // 过滤条件
                null); // 排序
        // The encoded id is placed in quotes directly in the selection text instead of being
        // passed as an argument, and only the first matching row is read.
        if (cursor.moveToFirst()) {
            // 获得订单数据
            String de_OrderId     = new String(Base64.decode(cursor.getString(2), BASE64_FLAG));
            String de_PayType     = new String(Base64.decode(cursor.getString(3), BASE64_FLAG));
            String de_ProductId   = new String(Base64.decode(cursor.getString(4), BASE64_FLAG));
            String de_ProductPrice= new String(Base64.decode(cursor.getString(5), BASE64_FLAG));
            cInfo = new OrderBean();
            cInfo.setId(cursor.getInt(0));
            cInfo.setCount(cursor.getInt(1));
            cInfo.setOrderId(de_OrderId);
            cInfo.setPayType(de_PayType);
            cInfo.setProductId(de_ProductId);
            cInfo.setProductPrice(de_ProductPrice);
            Log.i(TAG, "数据库:quertDataByOrderId");
        }
        } catch (Exception e){

        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cInfo;
    }
}
