/*
 * Builds the work list screen by hand rather than through an adapter. Each refresh queries the
 * database again, clears the container, puts a blank layout first, then inflates one row per
 * cursor row with a status label, name, enroll time and id. Tapping a row opens TaskActivity for
 * that work. Refresh runs from onCreateView, from onResume, and when the page becomes visible, but
 * only once the view exists.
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
import android.widget.ListView;
import android.widget.TextView;

import com.milalor.prer.data.Constants;
import com.milalor.prer.db.DatabaseWorker;
import com.milalor.prer.util.Debug;

public class WorkList extends Fragment {

    private ListView listView;
    private LinearLayout listLayout;
    private WorkListAdapter workListAdapter;
    /**
     * Set true only after onCreateView has assigned listLayout, so setUserVisibleHint, which can
     * arrive before the view exists, does not refresh against a null container.
     */
    private boolean isLoaded = false;

    public WorkList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.getInstance().e(getClass().toString(), "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_work_list, container, false);

        listLayout = view.findViewById(R.id.work_list_layout);
        // Runs before isLoaded is set, so this first fill comes only from here and not also from
        // setUserVisibleHint.
        refreshList();
        isLoaded = true;
        return view;
    }

    public void refreshList() {
        // Queries again on every refresh, and the cursor is read once, front to back, then closed.
        Cursor cursor = DatabaseWorker.getInstance(getContext()).getWorkList(false);
        // Clearing first keeps repeated refreshes from stacking duplicate rows under the old ones.
        listLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View backView = inflater.inflate(R.layout.blank_layout, null);
        // Appending at getChildCount() on an emptied layout makes the blank view always the first
        // child, ahead of every work row.
        listLayout.addView(backView,listLayout.getChildCount());

        while (cursor.moveToNext()) {
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String work_name = cursor.getString(cursor.getColumnIndex("name"));
            String work_date = cursor.getString(cursor.getColumnIndex("enroll_time"));
            // Each loop pass declares its own work_name and work_id, so each row's listener
            // captures that row's values, not the last row's.
            long work_id = cursor.getLong(cursor.getColumnIndex("_id"));

            // A status other than WORK_STATUS_ENROLL, BEGIN or FINISH shows an empty label.
            String statusText = "";
            if(status == Constants.WORK_STATUS_ENROLL) statusText = "조작전";
            else if(status == Constants.WORK_STATUS_BEGIN) statusText = "조작중";
            else if(status == Constants.WORK_STATUS_FINISH) statusText = "조작완료";

            inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.work_list_item, null);

            TextView text_status = view.findViewById(R.id.work_status);
            TextView text_name = view.findViewById(R.id.name);
            TextView text_date = view.findViewById(R.id.date);
            TextView text_id = view.findViewById(R.id.work_id);

            LinearLayout frame = view.findViewById(R.id.work_frame);

            text_status.setText(statusText);
            text_name.setText(work_name);
            text_date.setText(work_date);
            text_id.setText(Long.toString(work_id));

            // Only the work_frame area takes the click, and not the whole inflated item.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goWorkActivity(work_name, work_id);
                }
            });
            listLayout.addView(view,listLayout.getChildCount());
        }
        cursor.close();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Debug.getInstance().e(getClass().toString(), "setUserVisibleHint()");

        if(isVisibleToUser && isLoaded){
            // Refreshes each time the page turns visible, so changes made while it was off screen
            // show up.
            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.getInstance().e(getClass().toString(),"onResume()");
        // Also runs when returning from TaskActivity, so status changes made there appear without
        // waiting for a visibility change.
        refreshList();
    }

    private void goWorkActivity(String workName, long workId){
        Intent intent = new Intent(getActivity(), TaskActivity.class);
        intent.putExtra(Constants.EXTRA_NAME_WORK_NAME, workName);
        intent.putExtra(Constants.EXTRA_NAME_WORK_ID, workId);
        // Started for a result under REQUEST_WORK_ITEM_CHANGED, so a returning result can be told
        // apart from other requests.
        startActivityForResult(intent, Constants.REQUEST_WORK_ITEM_CHANGED);
    }
}
