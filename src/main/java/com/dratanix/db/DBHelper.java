package com.dratanix.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.dratanix.db.model.Cart;

/**
 * 数据操作帮助类
 */
public class DBHelper extends AbDBHelper {

    /** 数据库名称 */
    private static final String DBNAME = "dratanix.db";

    /** 数据库保存路径 */
    @SuppressLint("SdCardPath")
    private static final String DBPATH = "/data/data/com.dratanix/databases";

    /** 数据库版本号 */
    private static final int DBVERSION = 1;

    /** 需要建表的实体类 */
    private static final Class<?>[] clazz = {Cart.class};

    /**
     * 构造函数
     * @param context
     */
    public DBHelper(Context context) {
        // Every instance opens dratanix.db at version 1 with a table for each class in clazz; a
        // new entity has to be listed there.
        super(context, DBNAME, null, DBVERSION, clazz);
    }

}
