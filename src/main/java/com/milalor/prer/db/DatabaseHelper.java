package com.milalor.prer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Info
    public static final String DATABASE_NAME = "prer.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate on devices
     * that already have the file.
     */
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Called when the database is created for the FIRST time.
    // If a database already exists on disk with the same DATABASE_NAME,
    // this method will NOT be called.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // None of these tables declares a foreign key, so the order of these CREATE statements
        // does not matter.
        db.execSQL(DatabaseQuery.SQL_CREATE_TABLE_WORK);
        db.execSQL(DatabaseQuery.SQL_CREATE_TABLE_TASK);
        db.execSQL(DatabaseQuery.SQL_CREATE_TABLE_DEVICE);
        db.execSQL(DatabaseQuery.SQL_CREATE_TABLE_WORK_SS_LIST);
        db.execSQL(DatabaseQuery.SQL_CREATE_TABLE_WORK_TL_LIST);
        db.execSQL(DatabaseQuery.SQL_CREATE_TABLE_WORK_NO_LIST);
        db.execSQL(DatabaseQuery.SQL_CREATE_TABLE_WORK_TYPE_LIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
