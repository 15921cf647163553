/*
 * CursorAdapter that binds work rows from the database into work_list_item views. newView only
 * inflates; bindView fills in the name, a date line built from the enroll, begin and finish times,
 * and the status label. The cursor must provide name, enroll_time, begin_time, finish_time and
 * status columns.
 */
package com.milalor.prer;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.milalor.prer.data.Constants;

public class WorkListAdapter extends CursorAdapter {

    public WorkListAdapter(Context context, Cursor c) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

    }

    public WorkListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public WorkListAdapter(Context context){
        // Starts with no cursor, so no rows show until a cursor is swapped in.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.work_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        TextView status = view.findViewById(R.id.work_status);
        TextView name = view.findViewById(R.id.name);
        TextView date = view.findViewById(R.id.date);

        name.setText(cursor.getString(cursor.getColumnIndex("name")));

        String dateText = cursor.getString(cursor.getColumnIndex("enroll_time"));
        String beginTime = cursor.getString(cursor.getColumnIndex("begin_time"));
        String finishTime = cursor.getString(cursor.getColumnIndex("finish_time"));
        // The begin and finish parts are added only once begin_time is set. With enroll "E", begin
        // "B" and no finish, the text reads "E/B ~ ", and with finish "F" it reads "E/B ~ F".
        if (!TextUtils.isEmpty(beginTime)) {

            dateText += "/";
            dateText += beginTime;

            dateText += " ~ ";
            dateText += (TextUtils.isEmpty(finishTime) ? "" : finishTime);
        }
        date.setText(dateText);

        int status_tmp = cursor.getInt(cursor.getColumnIndex("status"));

        // The same labels as WorkList.
        if(status_tmp == Constants.WORK_STATUS_ENROLL) status.setText("조작전");
        else if(status_tmp == Constants.WORK_STATUS_BEGIN) status.setText("조작중");
        else if(status_tmp == Constants.WORK_STATUS_FINISH) status.setText("조작완료");
    }

}
