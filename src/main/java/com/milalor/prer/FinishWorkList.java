/*
 * Shows the works returned by getWorkList(true) as tappable rows, and a tap opens TaskActivity for
 * that work. refreshList rebuilds the whole list from the database on view creation, on every
 * resume, and whenever the fragment becomes visible after its views exist.
 */
package com.milalor.prer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milalor.prer.data.Constants;
import com.milalor.prer.db.DatabaseWorker;
import com.milalor.prer.util.Debug;

public class FinishWorkList extends Fragment {
    private LinearLayout listLayout;
    /**
     * setUserVisibleHint can run before onCreateView, when listLayout is still null, so refreshing
     * there waits for this flag.
     */
    private boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.getInstance().e(getClass().toString(), "onCreateView()");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_finish_work_list, container, false);

        listLayout = rootView.findViewById(R.id.finish_work_list_layout);
        refreshList();
        isLoaded = true;

        return rootView;
    }

    /**
     * Clears the layout, adds a blank spacer, then appends one inflated item per cursor row in
     * cursor order, and closes the cursor when done.
     */
    public void refreshList() {
        Cursor cursor;
        String workStatus;
        cursor = DatabaseWorker.getInstance(getContext()).getWorkList(true);
        listLayout.removeAllViews();

        View blank_layout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.blank_layout, null);
        // The spacer is added even when the cursor is empty, so it is always the first child.
        listLayout.addView(blank_layout, listLayout.getChildCount());

        while( cursor.moveToNext() ) {
            workStatus = "";
            // The cursor must supply the columns status, name, enroll_time and _id.
            final int workStatusNum = cursor.getInt(cursor.getColumnIndex("status"));
            final String work_name = cursor.getString(cursor.getColumnIndex("name"));
            final String work_date = cursor.getString(cursor.getColumnIndex("enroll_time"));
            // Final locals are captured by this row's click listener, so each row opens its own
            // work.
            final long work_id = cursor.getLong(cursor.getColumnIndex("_id"));

            // The three work statuses map to labels; any other value shows an empty status.
            if(workStatusNum == Constants.WORK_STATUS_ENROLL)
                workStatus = "조작전";
            else if(workStatusNum == Constants.WORK_STATUS_BEGIN)
                workStatus = "조작중";
            else if(workStatusNum == Constants.WORK_STATUS_FINISH)
                workStatus = "조작완료";

            final View rootView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.work_list_item, null);
            TextView text_status = rootView.findViewById(R.id.work_status);
            TextView text_name = rootView.findViewById(R.id.name);
            TextView text_date = rootView.findViewById(R.id.date);
            TextView text_id = rootView.findViewById(R.id.work_id);
            LinearLayout frame = rootView.findViewById(R.id.work_frame);

            text_status.setText(workStatus);
            text_name.setText(work_name);
            text_date.setText(work_date);
            text_id.setText(Long.toString(work_id));
            // Only the work_frame area responds to taps.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goWorkActivity(work_name, work_id);
                }
            });
            listLayout.addView(rootView, listLayout.getChildCount());
        }
        cursor.close();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Debug.getInstance().e(getClass().toString(), "setUserVisibleHint()");

        if(isVisibleToUser && isLoaded) {
            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.getInstance().e(getClass().toString(), "onResume()");
        refreshList();
    }

    /**
     * Passes the work's name and id under the keys work_name and work_id.
     */
    private void goWorkActivity(String workName, long workId) {
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        intent.putExtra("work_name", workName);
        intent.putExtra("work_id", workId);
        startActivity(intent);
    }
}
