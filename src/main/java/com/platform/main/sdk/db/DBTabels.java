/*
 * Only SQL for the DJOrder table; if not exists lets it run on every open without error.
 */
package com.platform.main.sdk.db;

/**
 * 订单表，列的顺序即DatabaseHelper读取的顺序
 */
public class DBTabels {
    public static final String UserInfoTable = "create table if not exists DJOrder ("
            + "id integer primary key autoincrement, Count integer, Orderid text, "
            + "PayType text, ProductId text, ProductPrice text)";
}
