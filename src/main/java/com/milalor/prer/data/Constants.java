/*
 * Constants shared across the app: the content provider authority, its URIs and UriMatcher codes,
 * work and task status codes, intent extras and the request code, query result codes, and loader
 * ids. The status values are what the work table's status column holds, and WorkList and
 * WorkListAdapter map them to labels.
 */
package com.milalor.prer.data;

import android.content.UriMatcher;
import android.net.Uri;

public class Constants {

    public static final String AUTHORITY = "com.milalor.prer.provider";

    public static final Uri URI_WORK = Uri.parse("content://" + Constants.AUTHORITY + "/work");
    public static final Uri URI_TASK = Uri.parse("content://" + Constants.AUTHORITY + "/task");

    public static final String PATH_WORK = "work";
    public static final String PATH_TASK = "task";
    /**
     * "#" matches one numeric path segment, so "task/5" yields MATCH_TASKS.
     */
    public static final String PATH_TASK_BY_ID = "task/#";

    public static final int MATCH_WORK = 1000;
    public static final int MATCH_TASKS = 2000;

    public static final UriMatcher URI_MATCHER;

    static
    {
        // Any URI not registered below makes match() return NO_MATCH (-1).
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(Constants.AUTHORITY, Constants.PATH_WORK, Constants.MATCH_WORK);
        // Only PATH_TASK_BY_ID is registered, so URI_TASK without an id segment does not match
        // MATCH_TASKS.
        URI_MATCHER.addURI(Constants.AUTHORITY, Constants.PATH_TASK_BY_ID, Constants.MATCH_TASKS);
    }

    public static final int WORK_STATUS_ENROLL     =     0;
    public static final int WORK_STATUS_BEGIN   =     1;
    public static final int WORK_STATUS_FINISH     =     2;

    /**
     * Shares the value 1000 with MATCH_WORK; one is an activity request code and the other a
     * matcher code, so they are never compared with each other.
     */
    public static final int REQUEST_WORK_ITEM_CHANGED = 1000;

    public static final String EXTRA_NAME_WORK_NAME = "work_name";
    public static final String EXTRA_NAME_WORK_ID = "work_id";

    public static final int WORK_NO_POWER       = 0;
    public static final int WORK_BACK           = 1;

    public static final int TASK_STATUS_WAIT    =   0;
    public static final int TASK_STATUS_SCAN    =   1;
    public static final int TASK_STATUS_BEGIN   =   2;
    public static final int TASK_STATUS_FINISH  =   3;

    public static final int SPINNER_LOC         = 0;
    public static final int SPINNER_WHITE       = 1;
    public static final int SPINNER_BLACK       = 2;

    /**
     * Success is 0; failures are -1 or codes from 10 upward, with insert errors at 100 and above.
     */
    public static final int QUERY_SUCCESS             =     0;
    public static final int QUERY_FAILED              =    -1;
    public static final int QUERY_ERROR_INVALID_ARGUMENT = 10;
    public static final int QUERY_ERROR_EXCEPTION     =    11;
    public static final int QUERY_ERROR_WORK_INSERT   =  100;
    public static final int QUERY_ERROR_TASK_INSERT   =  101;

    public static final String key = "REPLACE_WITH_KEY";

    public static final int LAST_CLICK_DELAY_TIME = 2000;

    public static final boolean DEBUG = true;

    /**
     * Each loader needs a distinct id within one LoaderManager; these four are 0 to 3.
     */
    public static final int LOADER_WORK        = 0;
    public static final int LOADER_WORK_FINISHED = 1;
    public static final int LOADER_TASK        = 2;
    public static final int LOADER_TASK_BACK   = 3;
}
