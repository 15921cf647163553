/*
 * Lists the tasks of one work, given by the work_id and work_name extras, and handles the row
 * button clicks from TaskListAdapter. Two CursorLoaders query the same task URI with different
 * task_type filters and feed one adapter each. Both are restarted in onResume, after a task is
 * completed and after a successful scan. A scan click opens ScanQRCodeActivity for a result; a
 * complete click writes the finished status directly, using the back list's row count.
 */
package com.milalor.prer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milalor.prer.data.Constants;
import com.milalor.prer.data.TaskData;
import com.milalor.prer.db.DatabaseWorker;
import com.milalor.prer.util.Debug;

import java.util.ArrayList;

/**
 * Shows one work's tasks in two lists: LOADER_TASK fills the front list (task_type 0) and
 * LOADER_TASK_BACK the back list (task_type 1), both ordered by task_order.
 */
public class TaskActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ListViewItemListener{

    /**
     * 0 when the launching intent has no work_id extra; the queries then filter on work_id 0.
     */
    private long workId = 0;
    private String workName;
    private String imageURL;

    private ListView listView;
    private TaskListAdapter taskListAdapter;
    private ArrayList<TaskData> taskListData;
    private ListView listView_back;
    private TaskListAdapter taskListAdapter_back;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task);

        Debug.getInstance().e(this.getClass().toString(), "onCreateView()");

        listView = findViewById(R.id.task_list);
        // Both adapters use this activity as their click listener, so rows from either list come
        // back to the same callbacks.
        taskListAdapter = new TaskListAdapter(this, this);
        listView.setAdapter(taskListAdapter);

        listView_back = findViewById(R.id.task_list_back);
        taskListAdapter_back = new TaskListAdapter(this, this);
        listView_back.setAdapter(taskListAdapter_back);

        context = this;

        workId = getIntent().getLongExtra("work_id", 0);
        workName = getIntent().getStringExtra("work_name");
        Debug.getInstance().e("remove work id : " + workId + ", work name : " + workName);

        TextView workNameTextView = findViewById(R.id.work_name);
        workNameTextView.setText(workName);
        ImageButton removeButton = findViewById(R.id.remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes the work at once, with no confirmation step, then closes.
                DatabaseWorker.getInstance(TaskActivity.this).removeWork(workId);

                finish();
            }
        });

        ImageButton closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Registers the two loaders; onResume restarts them each time the screen returns, so
        // status changes made elsewhere show up.
        getSupportLoaderManager().initLoader(Constants.LOADER_TASK, null, this);
        getSupportLoaderManager().initLoader(Constants.LOADER_TASK_BACK, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.getInstance().e(this.getClass().toString(), "onResume()");
        getSupportLoaderManager().restartLoader(Constants.LOADER_TASK, null, this);
        getSupportLoaderManager().restartLoader(Constants.LOADER_TASK_BACK, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {

        // Example: workId 7 gives a URI ending in /7 and arguments {"7", WORK_NO_POWER as text},
        // returning that work's front tasks in task_order.
        if(id == Constants.LOADER_TASK) {
            String sortOrder = "task_order";
            String selection = "work_id = ? AND task_type = ?";
            //Specify the arguments in the order that they appear in the selection
            String[] selectionArgs = { workId + "", String.valueOf(Constants.WORK_NO_POWER) };
            Uri uri = Constants.URI_TASK.buildUpon().appendPath(String.valueOf(workId)).build();
            Debug.getInstance().e("uri : " + uri.toString());
            return new CursorLoader(this, uri, null, selection, selectionArgs, sortOrder);
        }

        // Same query as the branch above except that task_type is WORK_BACK.
        if(id == Constants.LOADER_TASK_BACK) {
            String sortOrder = "task_order";
            String selection = "work_id = ? AND task_type = ?";
            //Specify the arguments in the order that they appear in the selection
            String[] selectionArgs = { workId + "", String.valueOf(Constants.WORK_BACK) };
            Uri uri = Constants.URI_TASK.buildUpon().appendPath(String.valueOf(workId)).build();
            Debug.getInstance().e("uri : " + uri.toString());
            return new CursorLoader(this, uri, null, selection, selectionArgs, sortOrder);
        }

        // Only LOADER_TASK and LOADER_TASK_BACK are ever requested.
        return null;
    }

    /**
     * Each cursor goes to the adapter whose list matches the loader id, and the cursor that
     * adapter held before is closed.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Cursor cursor) {
        if(loader.getId() == Constants.LOADER_TASK) {
            cursor.moveToFirst();
            Cursor oldCursor = taskListAdapter.swapCursor(cursor);

            if(oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        } else if(loader.getId() == Constants.LOADER_TASK_BACK) {
            cursor.moveToFirst();
            Cursor oldCursor = taskListAdapter_back.swapCursor(cursor);

            if(oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // On reset the matching list is emptied by swapping in null.
        if(loader.getId() == Constants.LOADER_TASK) {
            Cursor oldCursor = taskListAdapter.swapCursor(null);

            if(oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
        if(loader.getId() == Constants.LOADER_TASK_BACK) {
            Cursor oldCursor = taskListAdapter_back.swapCursor(null);

            if(oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onScanButtonClickListener(TaskData taskData) {
        Intent intent = new Intent(this, ScanQRCodeActivity.class);
        intent.putExtra("taskData", taskData);
        // Request code 0 is what onActivityResult matches.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onCompleteButtonClickListener(TaskData taskData) {

        Debug.getInstance().e(this.getClass().toString(), "onCompleteButtonClickListener()");
        // Row count of the back list at click time; passed to the database update and used to
        // decide whether this completion ends the work.
        int backCount = listView_back.getAdapter().getCount();
        int result = DatabaseWorker.getInstance(this).updateTaskStatus(taskData, Constants.TASK_STATUS_FINISH, backCount);

        // Only QUERY_SUCCESS reloads the lists and can show the completion toast.
        if(result == Constants.QUERY_SUCCESS) {
            getSupportLoaderManager().restartLoader(Constants.LOADER_TASK, null, this);
            getSupportLoaderManager().restartLoader(Constants.LOADER_TASK_BACK, null, this);

            // Example: finishing the last front task with 0 back rows shows the toast; with 3 back
            // rows it shows only when the back list's last task is finished.
            if (taskData.isLast() && (taskData.getTaskType() == Constants.WORK_BACK || backCount == 0 )) {
                Toast.makeText(context, "작업이 완료되었습니다..", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onScanCompletedListener() {
        getSupportLoaderManager().restartLoader(Constants.LOADER_TASK, null, this);
        getSupportLoaderManager().restartLoader(Constants.LOADER_TASK_BACK, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the after-scan close in ScanQRCodeActivity sets RESULT_OK; leaving that screen any
        // other way skips this reload, though onResume still restarts both loaders.
        if(resultCode == RESULT_OK && requestCode == 0){
            onScanCompletedListener();

        }
    }
}
