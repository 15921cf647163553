/*
 * Binds task rows from a cursor to list items that show a status icon, the tag, a type label and
 * one action button. The row's status column sets how the button looks and what it does. A
 * scannable task calls the listener's onScanButtonClickListener and a begun task calls its
 * onCompleteButtonClickListener; other statuses get a disabled button. The TaskData sent to the
 * listener is rebuilt from the row's columns and its first or last position in the cursor.
 */
package com.milalor.prer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milalor.prer.data.Constants;
import com.milalor.prer.data.TaskData;

public class TaskListAdapter extends CursorAdapter {

    /**
     * Set only by the constructor that takes a listener; with the other constructors it stays
     * null.
     */
    private ListViewItemListener listViewItemListener;

    public TaskListAdapter(Context context, Cursor c) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter listen for changes on the cursor it
        // holds.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    public TaskListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public TaskListAdapter(Context context) {
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    public TaskListAdapter(Context context, ListViewItemListener listViewItemListener) {
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        this.listViewItemListener = listViewItemListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView status = view.findViewById(R.id.status);
        TextView tag = view.findViewById(R.id.tag);
        TextView work_type = view.findViewById(R.id.work_type);
        Button scan = view.findViewById(R.id.scan);
        // getColumnIndex returns -1 for a missing column, so the cursor must carry work_id, _id,
        // task_order, status, tag and task_type.
        long workId = cursor.getLong(cursor.getColumnIndex("work_id"));
        long taskId = cursor.getLong(cursor.getColumnIndex("_id"));
        int taskOrder = cursor.getInt(cursor.getColumnIndex("task_order"));
        int statusValue = cursor.getInt(cursor.getColumnIndex("status"));
        String tagValue = cursor.getString(cursor.getColumnIndex("tag"));
        int taskTypedata = cursor.getInt(cursor.getColumnIndex("task_type"));
        // First and last come from the cursor's position during binding, so a task is last within
        // its own list, not across both lists.
        boolean isFirst = cursor.isFirst();
        boolean isLast = cursor.isLast();

        // Row views are reused, so each branch sets the enabled state, background and text color
        // again instead of relying on defaults.
        switch (statusValue) {
            case Constants.TASK_STATUS_SCAN: // 스캔 가능
                scan.setEnabled(true);
                scan.setText(R.string.button_scan);
                scan.setBackgroundResource(R.drawable.btn_enable);
                scan.setTextColor(Color.parseColor("#ffffff"));
                break;
            case Constants.TASK_STATUS_BEGIN: // 스캔 완료
                scan.setEnabled(true);
                scan.setText(R.string.button_complete);
                scan.setBackgroundResource(R.drawable.btn_enable);
                scan.setTextColor(Color.parseColor("#ffffff"));
                break;
            case Constants.TASK_STATUS_FINISH: // 작업 완료
                scan.setEnabled(false);
                scan.setText(R.string.button_complete);
                scan.setBackgroundResource(R.drawable.btn_disable);
                scan.setTextColor(Color.parseColor("#dddddd"));
                break;
            default:
                scan.setEnabled(false);
                scan.setBackgroundResource(R.drawable.btn_disable);
                scan.setTextColor(Color.parseColor("#dddddd"));
                break;
        }

        // The listener captures this row's values, so a reused view gets a fresh listener on each
        // bind.
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskData taskData = new TaskData(taskId, workId, taskOrder, tagValue, isFirst, isLast,taskTypedata);
                // A finished or unknown status does nothing here; its button is disabled anyway.
                if (statusValue == Constants.TASK_STATUS_SCAN) {
                    listViewItemListener.onScanButtonClickListener(taskData);
                } else if (statusValue == Constants.TASK_STATUS_BEGIN) {
                    listViewItemListener.onCompleteButtonClickListener(taskData);
                }
            }
        });

        if (statusValue == Constants.TASK_STATUS_BEGIN) {
            status.setImageResource(R.drawable.m02_sub_working);
        } else if (statusValue == Constants.TASK_STATUS_FINISH) {
            status.setImageResource(R.drawable.m02_sub_workcomplete);
        } else {
            status.setImageResource(R.drawable.m02_sub_waiting);
        }

        tag.setText(tagValue);


        // Any task_type other than WORK_NO_POWER gets the open label.
        if( taskTypedata == Constants.WORK_NO_POWER){
            work_type.setText("닫힘");
            work_type.setBackgroundResource(R.drawable.close_text);
        } else {
            work_type.setText("열림");
            work_type.setBackgroundResource(R.drawable.open_text);
        }

    }

    /**
     * Adds nothing to CursorAdapter's getView, which moves the cursor to the position and calls
     * newView or bindView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
