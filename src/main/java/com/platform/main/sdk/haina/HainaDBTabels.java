/*
 * Only SQL for the HainaDB table, an autoincrement id plus five text columns; if not exists makes
 * re-running it harmless.
 */
package com.platform.main.sdk.haina;

/**
 * 打点表，列的顺序即读取的顺序
 */
public class HainaDBTabels {
    public static final String UserInfoTable = "create table if not exists HainaDB ("
            + "id integer primary key autoincrement, timestamp text, Url text, "
            + "AppID text, Content text, Sign text)";
}
