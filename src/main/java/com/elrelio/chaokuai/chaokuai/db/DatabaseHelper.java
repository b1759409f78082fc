package com.elrelio.chaokuai.chaokuai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cart database: one table, cart_items(_id, code, at, cnt). CartItemDataSource reads
 * rows by column position, so the column order below must not change.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_CART_ITEMS = "cart_items";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_AT = "at";
    public static final String COLUMN_CNT = "cnt";

    private static final String DATABASE_NAME = "chaokuai.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_CART_ITEMS = "CREATE TABLE " + TABLE_CART_ITEMS + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CODE + " TEXT, "
            + COLUMN_AT + " INTEGER, "
            + COLUMN_CNT + " INTEGER)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CART_ITEMS);
    }

    /**
     * The cart is only a local scratch list, so an upgrade simply starts it afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_ITEMS);
        onCreate(db);
    }
}
