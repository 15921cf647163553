/*
 * Read-only content provider over prer.db. query picks a table from the URI match and runs the
 * caller's projection, selection and sort order against it. insert, delete and update change
 * nothing and report no URI or zero rows.
 */
package com.milalor.prer.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.milalor.prer.data.Constants;

/**
 * Answers Constants.AUTHORITY: queries on task/# read the task table and on work the work table
 * of prer.db.
 */
public class DatabaseProvider extends ContentProvider {

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // The helper is built once per provider and reused by every query.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (Constants.URI_MATCHER.match(uri)) {
            case Constants.MATCH_TASKS:
                table = DatabaseQuery.TaskEntry.TABLE_NAME;
                break;
            case Constants.MATCH_WORK:
                table = DatabaseQuery.WorkEntry.TABLE_NAME;
                break;
            default:
                // Any unmatched URI gets a null cursor rather than an exception, so callers must
                // check for null.
                return null;
        }
        // The id in a task/# path is not used here; the caller's selection does the filtering, as
        // EnrollemntTest passes work_id = ? as well. The returned cursor is the caller's to close.
        return databaseHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
