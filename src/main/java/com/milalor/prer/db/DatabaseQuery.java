/*
 * Defines the SQLite schema as string constants: one nested class per table naming the table and
 * its columns, and one CREATE TABLE statement per table built from those names.
 * DatabaseHelper.onCreate runs the seven statements, and DatabaseWorker builds its queries from
 * the same constants, so renaming a column here changes both the schema and the queries. Tables
 * refer to each other only through integer columns holding another row's _ID; no foreign keys are
 * declared.
 */
package com.milalor.prer.db;

import android.provider.BaseColumns;

public class DatabaseQuery {
    /* Table contents */
    public static class WorkEntry implements BaseColumns {
        /**
         * Each entry class gets its _ID column name from BaseColumns, and every CREATE statement
         * below declares _ID as the INTEGER PRIMARY KEY.
         */
        public static final String TABLE_NAME = "work";
        public static final String COLUMN_NAME = "name";
        /**
         * saveWork fills enroll_time with a date-only string, while updateWorkStatus stamps
         * begin_time and finish_time with full date-and-time strings.
         */
        public static final String COLUMN_ENROLL_TIME = "enroll_time";
        public static final String COLUMN_BEGIN_TIME = "begin_time";
        public static final String COLUMN_FINISH_TIME = "finish_time";
        public static final String COLUMN_ADMIN = "admin";
        /**
         * Holds a Constants work status value; getWorkList separates finished from unfinished work
         * by comparing it with WORK_STATUS_FINISH.
         */
        public static final String COLUMN_STATUS = "status";
    }

    public static class TaskEntry implements BaseColumns {
        public static final String TABLE_NAME = "task";
        /**
         * saveWork stores the _ID of the work row inserted just before the tasks.
         */
        public static final String COLUMN_WORK_ID = "work_id";
        /**
         * saveWork numbers a work's tasks from 1 upward, and updateTaskStatus finds the next task
         * by work_id plus task_order + 1, so the numbers must stay consecutive.
         */
        public static final String COLUMN_TASK_ORDER = "task_order";
        /**
         * Holds the DeviceData id, which getDeviceDataMap reads from device._ID.
         */
        public static final String COLUMN_DEVICE_ID = "device_id";
        /**
         * saveWork writes location, device name and device number here, joined by commas.
         */
        public static final String COLUMN_TAG = "tag";
        public static final String COLUMN_BEGIN_TIME = "begin_time";
        public static final String COLUMN_FINISH_TIME = "finish_time";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_COMMENT = "comment";
        public static final String COLUMN_TASK_TYPE = "task_type";
    }

    public static class DeviceEntry implements BaseColumns {
        public static final String TABLE_NAME = "device";
        public static final String COLUMN_LOC_NAME = "loc_name";
        public static final String COLUMN_DEVICE_NAME = "device_name";
    }

    public static class WorkSSEntry implements BaseColumns {
        public static final String TABLE_NAME = "work_ss_list";
        public static final String COLUMN_NAME = "ss_name";
    }

    public static class WorkTLEntry implements BaseColumns {
        public static final String TABLE_NAME = "work_tl_list";
        public static final String COLUMN_NAME = "tl_name";
        /**
         * getTLListfromSS selects this table's rows by this column.
         */
        public static final String COLUMN_SSID = "ss_id";
    }

    public static class WorkNoEntry implements BaseColumns {
        public static final String TABLE_NAME = "work_no_list";
        public static final String COLUMN_NAME = "no_name";
        /**
         * getNOListfromTL selects this table's rows by this column.
         */
        public static final String COLUMN_TLID = "tl_id";
    }

    public static class WorkTypeEntry implements BaseColumns {
        public static final String TABLE_NAME = "work_type_list";
        public static final String COLUMN_NAME = "type_name";
    }

    /**
     * AUTOINCREMENT keeps SQLite from handing a deleted row's _ID to a new row, so task rows left
     * behind by a removed work never match a newer work.
     */
    public static final String SQL_CREATE_TABLE_WORK =
            "CREATE TABLE " + WorkEntry.TABLE_NAME + " (" +
                    WorkEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    WorkEntry.COLUMN_NAME + " TEXT NOT NULL," +
                    WorkEntry.COLUMN_ENROLL_TIME + " TEXT," +
                    WorkEntry.COLUMN_BEGIN_TIME + " TEXT," +
                    WorkEntry.COLUMN_FINISH_TIME + " TEXT," +
                    WorkEntry.COLUMN_ADMIN + " TEXT," +
                    WorkEntry.COLUMN_STATUS + " INTEGER" +
                    ")";

    public static final String SQL_CREATE_TABLE_TASK =
            "CREATE TABLE " + TaskEntry.TABLE_NAME + " (" +
                    TaskEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    TaskEntry.COLUMN_WORK_ID + " INTEGER," +
                    TaskEntry.COLUMN_TASK_ORDER + " INTEGER," +
                    TaskEntry.COLUMN_DEVICE_ID + " INTEGER," +
                    TaskEntry.COLUMN_TAG + " TEXT," +
                    TaskEntry.COLUMN_BEGIN_TIME + " TEXT," +
                    TaskEntry.COLUMN_FINISH_TIME + " TEXT," +
                    TaskEntry.COLUMN_STATUS + " INTEGER," +
                    TaskEntry.COLUMN_COMMENT + " TEXT," +
                    TaskEntry.COLUMN_TASK_TYPE + " INTEGER" +
                    ")";

    public static final String SQL_CREATE_TABLE_DEVICE =
            "CREATE TABLE " + DeviceEntry.TABLE_NAME + " (" +
                    DeviceEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    DeviceEntry.COLUMN_LOC_NAME + " TEXT," +
                    DeviceEntry.COLUMN_DEVICE_NAME + " TEXT" +
                    ")";

    /**
     * DatabaseWorker reads the lookup tables below by column position (0 is _ID, 1 the name, 2 the
     * parent id), so their column order must not change.
     */
    public static final String SQL_CREATE_TABLE_WORK_SS_LIST =
            "CREATE TABLE " + WorkSSEntry.TABLE_NAME + " (" +
                    WorkSSEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    WorkSSEntry.COLUMN_NAME + " TEXT" +
                    ")";

    public static final String SQL_CREATE_TABLE_WORK_TL_LIST =
            "CREATE TABLE " + WorkTLEntry.TABLE_NAME + " (" +
                    WorkTLEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    WorkTLEntry.COLUMN_NAME + " TEXT," +
                    WorkTLEntry.COLUMN_SSID + " INTEGER" +
                    ")";

    public static final String SQL_CREATE_TABLE_WORK_NO_LIST =
            "CREATE TABLE " + WorkNoEntry.TABLE_NAME + " (" +
                    WorkNoEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    WorkNoEntry.COLUMN_NAME + " TEXT," +
                    WorkNoEntry.COLUMN_TLID + " INTEGER" +
                    ")";

    public static final String SQL_CREATE_TABLE_WORK_TYPE_LIST =
            "CREATE TABLE " + WorkTypeEntry.TABLE_NAME + " (" +
                    WorkTypeEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    WorkTypeEntry.COLUMN_NAME + " TEXT" +
                    ")";
}
