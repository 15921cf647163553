/*
 * A Fragment form for entering work rows and saving them with one chosen date. The four spinners
 * are chained: choosing an entry in the first loads the second's options from the database by that
 * entry's id, the second loads the third the same way, and any selection in the third reloads the
 * fourth. Each added row exists as a pair, one view in parentLinearLayout and one in
 * parentLinearLayout_back. Rows are only added or removed in pairs, so both containers keep the
 * same length and index i in one matches index i in the other, which save() relies on. save()
 * checks that at least one row and a date exist, stores every row pair as one work entry, then
 * resets the form.
 */
package com.milalor.prer;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.milalor.prer.data.Constants;
import com.milalor.prer.data.DeviceData;
import com.milalor.prer.data.DeviceDataWithLocation;
import com.milalor.prer.data.NoData;
import com.milalor.prer.data.SSData;
import com.milalor.prer.data.TLData;
import com.milalor.prer.data.TypeData;
import com.milalor.prer.db.DatabaseWorker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Enrollemnt extends Fragment {
    private Button calendarButton;
    /**
     * The two containers are only changed together (addTask, the delete buttons, init), so the row
     * at index i of one is the partner of the row at index i of the other.
     */
    private LinearLayout parentLinearLayout;
    private LinearLayout parentLinearLayout_back;
    private Spinner ssSpinner;
    private Spinner tlSpinner;
    private Spinner noSpinner;
    private Spinner typeSpinner;
    /**
     * Each list is the last database result whose names fill the matching spinner. The selection
     * listeners and addTask map a selected name back to its id by searching these lists.
     */
    private List<SSData> ssDataList;
    private List<TLData> tlDataList;
    private List<NoData> noDataList;
    private List<TypeData> typeDataList;
    private List<DeviceData> deviceDataList;

    /**
     * The value -1 means no date has been picked yet. The month is 0-based as given by DatePicker
     * and Calendar, so a pick of January is stored as 0.
     */
    private int selected_year = -1;
    private int selected_month = -1;
    private int selected_day = -1;
    int taskCount = 0;

    private long saveButtonLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached here, because a Fragment returns its view for the framework to
        // attach.
        View view = inflater.inflate(R.layout.fragment_enrollemnt, container, false);

        parentLinearLayout = view.findViewById(R.id.parent_linear_layout);
        parentLinearLayout_back = view.findViewById(R.id.parent_linear_layout_back);

        // Each tap appends one row pair built from the current four spinner selections.
        final LinearLayout addJob_back = view.findViewById(R.id.add_back_job);
        addJob_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTask();
            }
        });
        // Clears every row pair. The spinner selections and the chosen date are left as they are.
        final LinearLayout init_back = view.findViewById(R.id.init_back);
        init_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });

        // 캘린더 버튼 클릭 이벤트 등록
        calendarButton = view.findViewById(R.id.calendarButton);
        //find spinners
        ssSpinner = view.findViewById(R.id.work_name_spinner_1);
        tlSpinner = view.findViewById(R.id.work_name_spinner_2);
        noSpinner = view.findViewById(R.id.work_name_spinner_3);
        typeSpinner = view.findViewById(R.id.work_name_spinner_4);

        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mYear;
                int mMonth;
                int mDay;
                // Reopens the dialog on the date picked before, if all three parts are set.
                // Otherwise it opens on today.
                if ((selected_year != -1) && (selected_month != -1) && (selected_day != -1)) {
                    mYear = selected_year;
                    mMonth = selected_month;
                    mDay = selected_day;
                } else {
                    // 현재 날짜 구함
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                }
                // 날짜 선택 대화 상자 디스플레이
                new DatePickerDialog( getActivity(), dateListener, mYear, mMonth, mDay).show();
            }
        });

        final ImageButton calendarImage = view.findViewById(R.id.calendar_image);
        calendarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon does the same thing as the date button, by running that button's click
                // listener.
                calendarButton.callOnClick();
            }
        });

        // This needs the four spinner fields assigned above. It starts the chain that fills the
        // other spinners.
        setSSSpinner();

        Button save = view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps within LAST_CLICK_DELAY_TIME ms of the last accepted tap are ignored, so one
                // save is not stored twice. elapsedRealtime is unaffected by wall-clock changes. The
                // time is recorded before validation, so a tap rejected for a missing row or date
                // also blocks the next 2 seconds.
                if ( SystemClock.elapsedRealtime() - saveButtonLastClickTime < Constants.LAST_CLICK_DELAY_TIME ){
                    return;
                }
                saveButtonLastClickTime = SystemClock.elapsedRealtime();

                save();
            }
        });

        // The form starts with both row containers empty.
        init();

        return view;
    }

    /**
     * Stores the date picked in the dialog and shows it on the date button as yyyy.MM.dd. The
     * 0-based month is shown 1-based by the formatter, so monthOfYear 0 appears as 01.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        // 날짜 선택 다이얼로그의 '설정' 버튼 이벤트 처리 메소드
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Calendar 인스턴스 구함
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // 날짜 (연.월.일) 포맷터
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            String calendarText = sdf.format(calendar.getTime());
            calendarButton.setText(calendarText);

            // These are the raw dialog values, with the month still 0-based. The dialog reopens on
            // them, and save() passes them to Calendar.set.
            selected_year = year;
            selected_month = monthOfYear;
            selected_day = dayOfMonth;
        }
    };

    /**
     * Fills the first spinner with names from the database. Its listener turns the selected name
     * into an id and reloads the second spinner for that id.
     */
    private void setSSSpinner()
    {
        ssDataList = DatabaseWorker.getInstance( getActivity() ).getSSList();
        List<String> ss_List = new ArrayList<>();
        for ( int i = 0 ; i < ssDataList.size(); i++ )
        {
            ss_List.add( ssDataList.get(i).getSs_name() );
        }
        ListSpinnerAdapter ssSpinnerAdapter = new ListSpinnerAdapter(getContext(), ss_List, Constants.SPINNER_LOC);
        ssSpinner.setAdapter(ssSpinnerAdapter);
        ssSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The id is found by comparing names. If names repeat, the last match wins; if
                // there is no match, 0 is passed on.
                int ss_id = 0;
                for( int i = 0 ; i < ssDataList.size() ; i++ )
                {
                    if ( ssSpinner.getSelectedItem().toString().equals(ssDataList.get(i).getSs_name()) )
                    {
                        ss_id = ssDataList.get(i).getSs_id();
                    }
                }
                setTLSpinner(ss_id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Selecting the first entry lets the listener fill the second spinner from that entry's
        // id.
        ssSpinner.setSelection(0);
    }

    /**
     * This runs on every change in the first spinner. It replaces tlDataList, which addTask later
     * searches to find the id it stores in each row.
     */
    private void setTLSpinner( int ss_id )
    {
        tlDataList = DatabaseWorker.getInstance(getActivity()).getTLListfromSS(ss_id);
        List<String> tl_List = new ArrayList<>();
        for ( int i = 0 ; i < tlDataList.size(); i++ )
        {
            tl_List.add( tlDataList.get(i).getTl_name() );
        }
        ListSpinnerAdapter tlSpinnerAdapter = new ListSpinnerAdapter(getContext(), tl_List, Constants.SPINNER_LOC);
        tlSpinner.setAdapter(tlSpinnerAdapter);
        tlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // This uses the same name-to-id lookup as the first spinner: the last matching
                // name wins, and 0 is used when nothing matches.
                int tl_id = 0;
                for( int i = 0 ; i < tlDataList.size() ; i++ )
                {
                    if ( tlSpinner.getSelectedItem().toString().equals(tlDataList.get(i).getTl_name()) )
                    {
                        tl_id = tlDataList.get(i).getTl_id();
                    }
                }
                setNoSpinner(tl_id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Fills the third spinner from the second's id. Any selection in the third spinner then
     * rebuilds the fourth.
     */
    private void setNoSpinner( int tl_id )
    {
        noDataList = DatabaseWorker.getInstance(getActivity()).getNOListfromTL(tl_id);
        List<String> no_List = new ArrayList<>();
        for ( int i = 0 ; i < noDataList.size(); i++ )
        {
            no_List.add( noDataList.get(i).getNo_name() );
        }
        ListSpinnerAdapter noSpinnerAdapter = new ListSpinnerAdapter(getContext(), no_List, Constants.SPINNER_LOC);
        noSpinner.setAdapter(noSpinnerAdapter);
        noSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The type list does not depend on the selected entry. The fourth spinner is only
                // filled once this listener has fired.
                setTypeSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }
    /**
     * Loads the full type list each time. Replacing the adapter resets whatever was chosen in the
     * fourth spinner.
     */
    private void setTypeSpinner()
    {
        typeDataList = DatabaseWorker.getInstance( getActivity() ).getTypeList();
        List<String> type = new ArrayList<>();
        for ( int i = 0 ; i < typeDataList.size(); i++ )
        {

            type.add( typeDataList.get(i).getType_name() );
        }
        ListSpinnerAdapter typeSpinnerAdapter = new ListSpinnerAdapter(getContext(), type, Constants.SPINNER_LOC);
        typeSpinner.setAdapter(typeSpinnerAdapter);
    }


    /**
     * Adds nothing unless all four spinners hold a selection, because each getSelectedItem()
     * result is dereferenced. Builds two copies of one row from the current selections and appends
     * one to each container.
     */
    private void addTask()
    {
        if(ssSpinner.getSelectedItem() == null || tlSpinner.getSelectedItem() == null
                || noSpinner.getSelectedItem() == null || typeSpinner.getSelectedItem() == null)
            return;
        // Both copies are inflated with no parent. They get their layout params when addView
        // attaches them below.
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Add Task
        final View rowView = inflater.inflate(R.layout.task, null);
        TextView locationName = rowView.findViewById(R.id.loc_name);
        TextView deviceName = rowView.findViewById(R.id.device_name);
        TextView deviceNo = rowView.findViewById(R.id.device_no);
        TextView taskType = rowView.findViewById(R.id.task_type);
        TextView deviceTemp = rowView.findViewById(R.id.device_temp);

        final View rowViewBack = inflater.inflate(R.layout.task, null);
        TextView locationNameBack = rowViewBack.findViewById(R.id.loc_name);
        TextView deviceNameBack = rowViewBack.findViewById(R.id.device_name);
        TextView deviceNoBack = rowViewBack.findViewById(R.id.device_no);
        TextView taskTypeBack = rowViewBack.findViewById(R.id.task_type);
        TextView deviceTempBack = rowViewBack.findViewById(R.id.device_temp);

        locationName.setText(ssSpinner.getSelectedItem().toString());
        deviceName.setText(tlSpinner.getSelectedItem().toString());
        deviceNo.setText(noSpinner.getSelectedItem().toString());
        taskType.setText(typeSpinner.getSelectedItem().toString());

        locationNameBack.setText(ssSpinner.getSelectedItem().toString());
        deviceNameBack.setText(tlSpinner.getSelectedItem().toString());
        deviceNoBack.setText(noSpinner.getSelectedItem().toString());
        taskTypeBack.setText(typeSpinner.getSelectedItem().toString());

        // The second spinner's id is found again by name in the current tlDataList and written
        // into device_temp as text, because save() reads it back from the row with
        // Integer.parseInt. For example, id 7 is stored as "7" and parsed back to 7. If no name
        // matches, "0" is stored.
        int tl_id = 0;
        for(int i = 0 ; i < tlDataList.size() ; i++){
            if(deviceName.getText().toString().equals(tlDataList.get(i).getTl_name())){
                tl_id = tlDataList.get(i).getTl_id();
            }
        }

        deviceTemp.setText(Integer.toString(tl_id));
        deviceTempBack.setText(Integer.toString(tl_id));

        // Both delete buttons remove both views of the pair, so the two containers stay aligned
        // index by index.
        final ImageButton deleteButton = rowView.findViewById(R.id.delete_button);
        final ImageButton deleteButtonBack = rowViewBack.findViewById(R.id.delete_button);


            // The front copy uses white text with one delete image, and the back copy uses black
            // text with another. The device_temp text colour is not changed on either copy.
            locationName.setTextColor(Color.parseColor("#ffffff"));
            deviceName.setTextColor(Color.parseColor("#ffffff"));
            deviceNo.setTextColor(Color.parseColor("#ffffff"));
            taskType.setTextColor(Color.parseColor("#ffffff"));
            deleteButton.setImageResource(R.drawable.btn_work_del01);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentLinearLayout.removeView(rowView);
                    parentLinearLayout_back.removeView(rowViewBack);
                }
            });
            // Inserting at getChildCount() appends the row at the end, so both containers hold
            // rows in the same order of addition.
            parentLinearLayout.addView(rowView, parentLinearLayout.getChildCount());


            locationNameBack.setTextColor(Color.parseColor("#000000"));
            deviceNameBack.setTextColor(Color.parseColor("#000000"));
            deviceNoBack.setTextColor(Color.parseColor("#000000"));
            taskTypeBack.setTextColor(Color.parseColor("#000000"));
            deleteButtonBack.setImageResource(R.drawable.btn_work_del02);
            deleteButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentLinearLayout.removeView(rowView);
                    parentLinearLayout_back.removeView(rowViewBack);
                }
            });
            parentLinearLayout_back.addView(rowViewBack, parentLinearLayout_back.getChildCount());
    }

    /**
     * Reads the id from the selected item of one spinner and fills another spinner with the names
     * linked to that id. The selected item must be a DeviceData, because it is cast directly; type
     * is passed to the adapter as its third argument.
     */
    private void setDeviceNoSpinner(Spinner minorDeviceSpinner, Spinner deviceNoSpinner, int type)
    {
        DeviceData dData = (DeviceData)minorDeviceSpinner.getSelectedItem();

        List<NoData> tmpList = DatabaseWorker.getInstance( getActivity() ).getNOListfromTL( dData.getDeviceId() );
        List<String> no_List = new ArrayList<>();
        for ( int i = 0 ; i < tmpList.size(); i++ )
        {
            no_List.add( tmpList.get(i).getNo_name() );
        }

        ListSpinnerAdapter deviceSpinnerAdapter = new ListSpinnerAdapter(getContext(), no_List, type);
        deviceNoSpinner.setAdapter(deviceSpinnerAdapter);
    }

    /**
     * Clears both containers together, so their lengths stay equal.
     */
    private void init()
    {
        parentLinearLayout.removeAllViews();
        parentLinearLayout_back.removeAllViews();
    }

    private void save()
    {
        // Only the front container is counted. The loop below reads the same index from the back
        // container, relying on both having the same length.
        int count = parentLinearLayout.getChildCount();
        ArrayList<DeviceDataWithLocation> deviceDataWithLocationArrayList = new ArrayList<>();

        // Nothing is stored unless there is at least one row and a date. Each failed check shows a
        // toast and returns.
        if(count == 0)
        {
            String toastMessage = "ERROR: 반드시 하나 이상 등록해야 합니다.";
            ((MainActivity)getActivity()).showToast(toastMessage);
            return;
        }

        // 날짜는 무조건 한 날짜로 선택하게 했습니다.
        if((selected_year == -1) || (selected_month == -1) || (selected_day == -1))
        {
            String toastMessage = "ERROR: 반드시 작업일자를 등록해야 합니다.";
            ((MainActivity)getActivity()).showToast(toastMessage);
            return;
        }

        // For each row pair, the list is cleared and refilled, so each saveWork call gets exactly
        // two entries: the front row tagged WORK_NO_POWER and the back row tagged WORK_BACK.
        for(int i = 0 ; i < count ; i++) {
            deviceDataWithLocationArrayList.clear();
            // Task 겉의 Task
            TextView placeName = parentLinearLayout.getChildAt(i).findViewById(R.id.loc_name);
            TextView deviceName = parentLinearLayout.getChildAt(i).findViewById(R.id.device_name);
            TextView deviceTemp = parentLinearLayout.getChildAt(i).findViewById(R.id.device_temp);
            TextView taskType = parentLinearLayout.getChildAt(i).findViewById(R.id.task_type);

            // This rebuilds the id written by addTask from the row's device_temp text.
            DeviceData deviceData = new DeviceData(Integer.parseInt(deviceTemp.getText().toString()), deviceName.getText().toString());
            TextView deviceNo = parentLinearLayout.getChildAt(i).findViewById(R.id.device_no);
            DeviceDataWithLocation deviceDataWithLocation =
                    new DeviceDataWithLocation(placeName.getText().toString(), deviceData, deviceNo.getText().toString(), Constants.WORK_NO_POWER);
            deviceDataWithLocationArrayList.add(deviceDataWithLocation);

            // Back Task 겉의 Task
            placeName = parentLinearLayout_back.getChildAt(i).findViewById(R.id.loc_name);
            deviceName = parentLinearLayout_back.getChildAt(i).findViewById(R.id.device_name);
            deviceTemp = parentLinearLayout_back.getChildAt(i).findViewById(R.id.device_temp);
                deviceData = new DeviceData(Integer.parseInt(deviceTemp.getText().toString()), deviceName.getText().toString());
                deviceNo = parentLinearLayout_back.getChildAt(i).findViewById(R.id.device_no);
                deviceDataWithLocation =
                        new DeviceDataWithLocation(placeName.getText().toString(), deviceData, deviceNo.getText().toString(), Constants.WORK_BACK);
                deviceDataWithLocationArrayList.add(deviceDataWithLocation);

                // Calendar.set keeps the current time of day and changes only the date fields. The
                // month is 0-based, matching how it was stored.
                Calendar work_date = Calendar.getInstance();
                work_date.set(selected_year, selected_month, selected_day);
                // For example, place "P", name "N", number "1" and type "T" give the work name "P
                // N 1 T".
                DatabaseWorker.getInstance(getActivity()).saveWork(
                        buildWorkName(placeName.getText().toString(), deviceName.getText().toString(), deviceNo.getText().toString(), taskType.getText().toString()),
                        deviceDataWithLocationArrayList, work_date);
        }

        String toastMessage = "추가 완료되었습니다.";

        // Resets the form after saving. It clears the rows, restarts the spinner chain from the
        // first spinner, clears the date, and restores the date button label.
        init();
        setSSSpinner();

        selected_day = -1;
        selected_month = -1;
        selected_year = -1;

        calendarButton.setText("작업일자 등록");

        ((MainActivity)getActivity()).showToast(toastMessage);
        ((MainActivity)getActivity()).setViewPagerpage(1);
    }

    /**
     * Joins the four parts with single spaces. A null part appears as the text "null", because of
     * Java string concatenation.
     */
    public String buildWorkName(String place, String name, String no, String type)
    {
        return place + " " + name + " " + no + " " + type;
    }
}
