/*
 * Wraps one writable SQLite connection: it reads the lookup lists used to choose work, stores a
 * work together with its ordered tasks, and moves task and work status forward. getInstance hands
 * out a lazily created shared instance whose constructor opens the database and caches the devices
 * grouped by location; releaseInstance closes the connection and drops the instance so the next
 * getInstance opens a new one. saveWork and updateTaskStatus run inside transactions and commit
 * only when their writes succeeded. updateTaskStatus calls updateWorkStatus so that starting the
 * first task or finishing the last one updates the parent work in the same transaction.
 */
package com.milalor.prer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.milalor.prer.data.Constants;
import com.milalor.prer.data.DeviceData;
import com.milalor.prer.data.DeviceDataWithLocation;
import com.milalor.prer.data.NoData;
import com.milalor.prer.data.SSData;
import com.milalor.prer.data.TLData;
import com.milalor.prer.data.TaskData;
import com.milalor.prer.data.TypeData;
import com.milalor.prer.util.Debug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseWorker {
    private final boolean USE_DUMMY_DEVICE_DATA = true;

    private DatabaseHelper databaseHelper;
    /**
     * Filled on the first getDeviceDataMap call and never rebuilt, so device rows added later are
     * not seen by this instance.
     */
    private Map<String, List<DeviceData>> deviceDataMap = null;
    /**
     * Shared instance returned by getInstance; releaseInstance resets it to null.
     */
    private static DatabaseWorker databaseWorker = null;
    private SQLiteDatabase db = null;

    public DatabaseWorker(Context context) {
        databaseHelper = new DatabaseHelper(context);
        // Opening the writable database runs DatabaseHelper.onCreate on first use, so the tables
        // exist before any query below runs.
        db = databaseHelper.getWritableDatabase();

        if(USE_DUMMY_DEVICE_DATA) {
            insertDummyDeviceData();
        }

        // Builds the device cache now, so later getDeviceDataMap calls only return it.
        getDeviceDataMap();
    }

    /**
     * Creates the instance on the first call only; later calls ignore the context and return the
     * same object until releaseInstance runs.
     */
    public static DatabaseWorker getInstance(Context context) {
        if (databaseWorker == null) {
            databaseWorker = new DatabaseWorker(context);
        }

        return databaseWorker;
    }

    /**
     * The old instance's connection is closed afterwards, so callers must drop their reference and
     * call getInstance again.
     */
    public void releaseInstance() {
        Debug.getInstance().e("releaseInstance()");
        if (db != null) {
            db.close();
        }

        databaseWorker = null;
    }

    public List<SSData> getSSList(){

        List<SSData> ssList = new ArrayList<>();
        // Select All Query
        String sqlQuery = "SELECT * FROM " + DatabaseQuery.WorkSSEntry.TABLE_NAME;

        // Columns are read by position (0 is _ID, 1 is ss_name), following the CREATE TABLE order;
        // the id comes back as text and is parsed to int. An empty table gives an empty list.
        Cursor cursor = db.rawQuery(sqlQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SSData ssData = new SSData(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1));

                // Adding everything to list
                ssList.add(ssData);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ssList;
    }

    public List<TLData> getTLListfromSS(int ss_id) {
        List<TLData> tlList = new ArrayList<>();
        // Select All Query
        String sqlQuery = "SELECT * FROM " + DatabaseQuery.WorkTLEntry.TABLE_NAME
                + " WHERE " + DatabaseQuery.WorkTLEntry.COLUMN_SSID + "=" + ss_id;

        // Returns only rows whose ss_id equals the argument, read by position like getSSList, with
        // the parent id at index 2.
        Cursor cursor = db.rawQuery(sqlQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TLData tlData = new TLData(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), Integer.parseInt(cursor.getString(2)));

                // Adding everything to list
                tlList.add(tlData);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return tlList;
    }

    public List<NoData> getNOListfromTL(int tl_id) {
        List<NoData> noList = new ArrayList<>();
        // Select All Query
        String sqlQuery = "SELECT * FROM " + DatabaseQuery.WorkNoEntry.TABLE_NAME
                + " WHERE " + DatabaseQuery.WorkNoEntry.COLUMN_TLID + "=" + tl_id;

        // Same positional read as getTLListfromSS, filtered on tl_id instead.
        Cursor cursor = db.rawQuery(sqlQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NoData noData = new NoData(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), Integer.parseInt(cursor.getString(2)));

                // Adding everything to list
                noList.add(noData);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return noList;
    }

    public List<TypeData> getTypeList(){

        List<TypeData> typeList = new ArrayList<>();
        // Select All Query
        String sqlQuery = "SELECT * FROM " + DatabaseQuery.WorkTypeEntry.TABLE_NAME;

        // Same positional read as getSSList, on the work type table.
        Cursor cursor = db.rawQuery(sqlQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TypeData typeData = new TypeData(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1));

                // Adding everything to list
                typeList.add(typeData);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return typeList;
    }

    public Map<String, List<DeviceData>> getDeviceDataMap() {
        Debug.getInstance().e(this.getClass().toString(), "getDeviceDataMap()");

        // The map is built only once; later calls return the cached map without querying.
        if(deviceDataMap == null) {
            deviceDataMap = new HashMap<String, List<DeviceData>>();
            Cursor cursor = null;

            try {
                // Sorting by loc_name puts all devices of one location in consecutive rows, which
                // the grouping loop below depends on.
                cursor = db.query(
                        DatabaseQuery.DeviceEntry.TABLE_NAME,   // The table to query
                        new String[]{
                                DatabaseQuery.DeviceEntry._ID,
                                DatabaseQuery.DeviceEntry.COLUMN_LOC_NAME,
                                DatabaseQuery.DeviceEntry.COLUMN_DEVICE_NAME
                        },  // The columns to return
                        null,   // The columns for the WHERE clause
                        null,   // The values for the WHERE clause
                        null,   // don't group the rows
                        null,   // don't filter by row groups
                        DatabaseQuery.DeviceEntry.COLUMN_LOC_NAME   // The sort order
                );

                String oldPlace = null;
                List<DeviceData> deviceDataList = null;

                while (cursor.moveToNext()) {
                    String place = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseQuery.DeviceEntry.COLUMN_LOC_NAME));

                    // A new list starts whenever the location differs from the previous row; for
                    // example, rows A, A, B give one list of two devices for A and one list of one
                    // device for B.
                    if (oldPlace == null || !place.equals(oldPlace)) {
                        oldPlace = place;
                        deviceDataList = new ArrayList<DeviceData>();
                    }

                    DeviceData deviceData = new DeviceData(cursor.getInt(cursor.getColumnIndex(DatabaseQuery.DeviceEntry._ID)) ,
                            cursor.getString(cursor.getColumnIndexOrThrow(
                                    DatabaseQuery.DeviceEntry.COLUMN_DEVICE_NAME))
                    );

                    deviceDataList.add(deviceData);

                    // Only the first device of a run stores the list in the map; later devices of
                    // the same location are appended to that already-stored list object.
                    if (deviceDataMap.get(oldPlace) == null) {
                        deviceDataMap.put(oldPlace, deviceDataList);
                    }
                }

                // Logs every cached location and device for debugging and leaves the map
                // unchanged.
                for (Map.Entry<String, List<DeviceData>> e : deviceDataMap.entrySet()) {
                    List<DeviceData> deviceDataList2 = e.getValue();

                    for (DeviceData deviceData2 : deviceDataList2) {
                        Debug.getInstance().e(this.getClass().toString(),
                                e.getKey() + ":" + deviceData2.getDeviceId()+","+deviceData2.getDeviceName());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return deviceDataMap;
    }

    /**
     * Returns an open Cursor over all columns of the matching work rows, which the caller must
     * close. When isFinish is false, the != test also skips rows whose status is NULL, because SQL
     * comparisons with NULL are never true.
     */
    public Cursor getWorkList(boolean isFinish) {
        Debug.getInstance().e(this.getClass().toString(), "getWorkList()");
        String selection = "";
        String[] selectionArgs = {String.valueOf(Constants.WORK_STATUS_FINISH)};

        if(isFinish) {
            selection = DatabaseQuery.WorkEntry.COLUMN_STATUS + " = ?";
        } else {
            selection = DatabaseQuery.WorkEntry.COLUMN_STATUS + " != ?";
        }

        return db.query(
                DatabaseQuery.WorkEntry.TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
    }

    public List<Integer> getTaskStatusList(long workid) {
        List<Integer> taskStatus = new ArrayList<>();

        // Select All Query
        String sqlQuery = "SELECT * FROM " + DatabaseQuery.TaskEntry.TABLE_NAME
                + " WHERE " + DatabaseQuery.TaskEntry.COLUMN_WORK_ID + "=" + workid;

        // With no ORDER BY, statuses come in the order SQLite returns the rows, which need not
        // follow task_order.
        Cursor cursor = db.rawQuery(sqlQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                int tempstatus = cursor.getInt(cursor.getColumnIndex(DatabaseQuery.TaskEntry.COLUMN_STATUS));

                // Adding everything to list
                taskStatus.add(tempstatus);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return taskStatus;
    }

    public int saveWork(String workName, ArrayList<DeviceDataWithLocation> deviceDataWithLocationArrayList, Calendar workDate) {
        Debug.getInstance().e(this.getClass().toString(), "saveWork()");

        // Rejects an empty name or an empty device list before touching the database.
        if(TextUtils.isEmpty(workName) || deviceDataWithLocationArrayList == null || deviceDataWithLocationArrayList.size() == 0) {
            return Constants.QUERY_ERROR_INVALID_ARGUMENT;
        }

        long workId = 0;
        long taskId = 0;

        try {
            // Each return inside the try skips setTransactionSuccessful, so endTransaction in the
            // finally block rolls back the work row and any tasks already inserted.
            db.beginTransaction();

            // Save work data
            ContentValues workValues = new ContentValues();
            workValues.put(DatabaseQuery.WorkEntry.COLUMN_NAME, workName);
            // Only the date part of workDate is stored, through getDatetime(Calendar).
            workValues.put(DatabaseQuery.WorkEntry.COLUMN_ENROLL_TIME, getDatetime(workDate));
            workValues.put(DatabaseQuery.WorkEntry.COLUMN_STATUS, Constants.WORK_STATUS_ENROLL);

            workId = db.insert(
                    DatabaseQuery.WorkEntry.TABLE_NAME,
                    null,
                    workValues
            );

            Debug.getInstance().e("work id : " + workId);
            // SQLiteDatabase.insert returns -1 instead of throwing when a row cannot be inserted.
            if(workId < 0) {
                return Constants.QUERY_ERROR_WORK_INSERT;
            }

            // Save task data
            int cnt = 1;
            boolean isFirst = true;
            ContentValues taskValues = null;

            for (DeviceDataWithLocation deviceDataWithLocation : deviceDataWithLocationArrayList) {
                taskValues = new ContentValues();
                taskValues.put(DatabaseQuery.TaskEntry.COLUMN_WORK_ID, workId);
                taskValues.put(DatabaseQuery.TaskEntry.COLUMN_TASK_ORDER, cnt++);
                taskValues.put(DatabaseQuery.TaskEntry.COLUMN_DEVICE_ID, deviceDataWithLocation.getDeviceData().getDeviceId());
                // For a device at location L named D with number 3, the tag becomes L,D,3.
                taskValues.put(DatabaseQuery.TaskEntry.COLUMN_TAG,
                        deviceDataWithLocation.getLocation() + ","
                        +deviceDataWithLocation.getDeviceData().getDeviceName() + ","
                        +deviceDataWithLocation.getDeviceNo());
                taskValues.put(DatabaseQuery.TaskEntry.COLUMN_TASK_TYPE, deviceDataWithLocation.getWorkType());

                // The first task starts as ready (1), the rest wait (0)
                if(isFirst == true) {
                    taskValues.put(DatabaseQuery.TaskEntry.COLUMN_STATUS, Constants.TASK_STATUS_SCAN);
                    isFirst = false;
                } else {
                    taskValues.put(DatabaseQuery.TaskEntry.COLUMN_STATUS, Constants.TASK_STATUS_WAIT);
                }

                taskId = db.insert(
                        DatabaseQuery.TaskEntry.TABLE_NAME,
                        null,
                        taskValues
                );

                Debug.getInstance().e("task id : " + taskId);
                if(taskId < 0) {
                    return Constants.QUERY_ERROR_TASK_INSERT;
                }
            }

            db.setTransactionSuccessful();
            // Dumps both tables to the log; this runs before endTransaction commits, but on the
            // same connection, so the new rows are visible.
            Debug.getInstance().e(this.getTableAsString("work"));
            Debug.getInstance().e(this.getTableAsString("task"));
        } catch(Exception e) {
            e.printStackTrace();
            return Constants.QUERY_ERROR_EXCEPTION;
        } finally {
            db.endTransaction();
        }

        return Constants.QUERY_SUCCESS;
    }

    /**
     * Returns the number of rows updated, which is 0 when no work has that id, rather than a
     * Constants result code; updateTaskStatus treats a positive count as success.
     */
    public int updateWorkStatus(long workId, int status) {
        Debug.getInstance().e(this.getClass().toString(), "updateWorkStatus()");
        // New value for one column
        ContentValues values = new ContentValues();

        values.put(DatabaseQuery.WorkEntry.COLUMN_STATUS, status);

        // The begin and finish statuses also stamp the matching time column with the current local
        // time; other statuses change only the status.
        if(status == Constants.WORK_STATUS_BEGIN) {
            values.put(DatabaseQuery.WorkEntry.COLUMN_BEGIN_TIME, getDatetime());
        } else if(status == Constants.WORK_STATUS_FINISH) {
            values.put(DatabaseQuery.WorkEntry.COLUMN_FINISH_TIME, getDatetime());
        }

        // Which row to update, based on the ID
        String whereClause = DatabaseQuery.WorkEntry._ID + " = ?";
        String[] whereArgs = { "" + workId };

        return db.update(
                DatabaseQuery.WorkEntry.TABLE_NAME,
                values,
                whereClause,
                whereArgs
        );
    }

    /**
     * Sets one task's status and, when that task begins or finishes, advances the work in a single
     * transaction. result holds the row count of the last update, so the transaction commits only
     * when that last step changed a row; otherwise the task's own change is rolled back too and
     * QUERY_FAILED is returned.
     */
    public int updateTaskStatus(TaskData taskData, int status, int backCount) {
        Debug.getInstance().e(this.getClass().toString(), "updateTaskStatus()");
        int result = 0;
        String whereClause = "";
        String[] whereArgs = null;

        try {
            db.beginTransaction();
            // New value for one column
            ContentValues values = new ContentValues();

            values.put(DatabaseQuery.TaskEntry.COLUMN_STATUS, status);

            if (status == Constants.TASK_STATUS_BEGIN) {
                values.put(DatabaseQuery.TaskEntry.COLUMN_BEGIN_TIME, getDatetime());
            } else if (status == Constants.TASK_STATUS_FINISH) {
                values.put(DatabaseQuery.TaskEntry.COLUMN_FINISH_TIME, getDatetime());
            }

            // Which row to update, based on the ID
            whereClause = DatabaseQuery.TaskEntry._ID + " = ?";
            whereArgs = new String[]{"" + taskData.getTaskId()};

            result = db.update(
                    DatabaseQuery.TaskEntry.TABLE_NAME,
                    values,
                    whereClause,
                    whereArgs
            );

            Debug.getInstance().e(this.getClass().toString(), "update task status result : " + result);

            if (result > 0) {
                if (status == Constants.TASK_STATUS_FINISH) {
                    // The work finishes when its last task finishes and either the task type is
                    // Constants.WORK_BACK or backCount is 0; otherwise the task with the next
                    // order is marked ready.
                    if (taskData.isLast() && (taskData.getTaskType() == Constants.WORK_BACK || backCount == 0)) {
                        result = updateWorkStatus(taskData.getWorkId(), Constants.WORK_STATUS_FINISH);
                        Debug.getInstance().e(this.getClass().toString(), "work finish result : " + result);
                    } else {
                        // Mark the next task in order as ready
                        ContentValues nextValues = new ContentValues();
                        nextValues.put(DatabaseQuery.TaskEntry.COLUMN_STATUS, Constants.TASK_STATUS_SCAN);

                        whereClause = DatabaseQuery.TaskEntry.COLUMN_WORK_ID + " = ?" + " AND " + DatabaseQuery.TaskEntry.COLUMN_TASK_ORDER + " = ?";
                        // For example, finishing task_order 2 of work 5 marks the row with work_id
                        // 5 and task_order 3. If no such row exists, result becomes 0 and the
                        // whole transaction is rolled back, including this task's finish.
                        whereArgs = new String[]{"" + taskData.getWorkId(), "" + (taskData.getTaskOrder() + 1)};

                        result = db.update(
                                DatabaseQuery.TaskEntry.TABLE_NAME,
                                nextValues,
                                whereClause,
                                whereArgs
                        );

                        Debug.getInstance().e(this.getClass().toString(), "next task update result : " + result);
                    }
                } else if (status == Constants.TASK_STATUS_BEGIN) {
                    // Only the start of the first task moves the work to its begin status and
                    // records the work's begin time.
                    if (taskData.isFirst()) {
                        result = updateWorkStatus(taskData.getWorkId(), Constants.WORK_STATUS_BEGIN);
                        Debug.getInstance().e(this.getClass().toString(), "work start result : " + result);
                    }
                }

            }

            Debug.getInstance().e(this.getClass().toString(), "result : " + result);
            if (result > 0) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }

        return (result > 0 ? Constants.QUERY_SUCCESS : Constants.QUERY_FAILED);
    }

    /**
     * Empties the four lookup tables, so the Insert methods can reload them without clashing with
     * existing _ID values.
     */
    public void removeAllXLSData(){
        db.delete(DatabaseQuery.WorkSSEntry.TABLE_NAME, null, null);
        db.delete(DatabaseQuery.WorkTLEntry.TABLE_NAME, null, null);
        db.delete(DatabaseQuery.WorkNoEntry.TABLE_NAME, null, null);
        db.delete(DatabaseQuery.WorkTypeEntry.TABLE_NAME, null, null);
    }

    /**
     * Deletes only the work row; task rows with this work_id stay in the task table.
     */
    public boolean removeWork(long id) {
        Debug.getInstance().e(this.getClass().toString(), "removeWork()");
        // Which row to update, based on the ID
        String whereClause = DatabaseQuery.WorkEntry._ID + " = ?";
        String[] whereArgs = { "" + id };

        int result = db.delete(
                DatabaseQuery.WorkEntry.TABLE_NAME,
                whereClause,
                whereArgs
        );

        return (result > 0);
    }

    /**
     * Stores the caller's id as _ID instead of one chosen by AUTOINCREMENT; insert returns -1
     * without throwing if that _ID already exists, and nothing is returned to the caller.
     */
    public void InsertPlaceData(SSData data) {
        ContentValues values = new ContentValues();
        values.put(DatabaseQuery.WorkSSEntry._ID, data.getSs_id());
        values.put(DatabaseQuery.WorkSSEntry.COLUMN_NAME, data.getSs_name());

        db.insert(
                DatabaseQuery.WorkSSEntry.TABLE_NAME,
                null,
                values
        );
    }

    /**
     * Same explicit-_ID insert as InsertPlaceData, also storing the ss_id held in the data.
     */
    public void InsertDevNameData(TLData data) {
        ContentValues values = new ContentValues();
        values.put(DatabaseQuery.WorkTLEntry._ID, data.getTl_id());
        values.put(DatabaseQuery.WorkTLEntry.COLUMN_NAME, data.getTl_name());
        values.put(DatabaseQuery.WorkTLEntry.COLUMN_SSID, data.getSs_id());

        db.insert(
                DatabaseQuery.WorkTLEntry.TABLE_NAME,
                null,
                values
        );
    }

    /**
     * Same explicit-_ID insert, also storing the tl_id held in the data.
     */
    public void InsertDevNoData(NoData data) {
        ContentValues values = new ContentValues();
        values.put(DatabaseQuery.WorkNoEntry._ID, data.getNo_id());
        values.put(DatabaseQuery.WorkNoEntry.COLUMN_NAME, data.getNo_name());
        values.put(DatabaseQuery.WorkNoEntry.COLUMN_TLID, data.getTl_id());

        db.insert(
                DatabaseQuery.WorkNoEntry.TABLE_NAME,
                null,
                values
        );
    }

    /**
     * Same explicit-_ID insert as InsertPlaceData, on the work type table.
     */
    public void InsertWorkTypeData(TypeData data) {
        ContentValues values = new ContentValues();
        values.put(DatabaseQuery.WorkTypeEntry._ID, data.getType_id());
        values.put(DatabaseQuery.WorkTypeEntry.COLUMN_NAME, data.getType_name());

        db.insert(
                DatabaseQuery.WorkTypeEntry.TABLE_NAME,
                null,
                values
        );
    }

    private void insertDummyDeviceData() {
    }

    /**
     * Builds one column: value line per column, with a blank line after each row; an empty table
     * yields only the header line. saveWork uses it for logging.
     */
    public String getTableAsString(String tableName) {
        Debug.getInstance().e( "getTableAsString " + tableName + " called");
        String tableString = String.format("Table %s:\n", tableName);
        Cursor allRows  = db.rawQuery("SELECT * FROM " + tableName, null);

        if (allRows.moveToFirst() ){
            String[] columnNames = allRows.getColumnNames();

            do {
                for (String name: columnNames) {
                    tableString += String.format("%s: %s\n", name,
                            allRows.getString(allRows.getColumnIndex(name)));
                }

                tableString += "\n";
            } while (allRows.moveToNext());
        }
        allRows.close();

        return tableString;
    }

    private String getDatetime() {
        // Formats the current moment in the default time zone as fixed-width text, so comparing
        // stored times as strings matches their time order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private String getDatetime(Calendar workDate) {
        // Keeps only the day of workDate and drops the time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(workDate.getTime());

    }
}
