/*
 * Lists the .xlsx files found directly in the external-storage Download folder, lets the user pick
 * some, and hands the chosen paths to an ExcelReader that is started with start(), then shows
 * per-file progress. fileList holds every file found, while fileList_v is the filtered list shown
 * by xlsAdapter and is rebuilt from the search text. Tapping a row toggles its path in updateList
 * and a matching XLSProgressData in progressList at the same index. The update button acts on
 * finishUpdate and errorUpdate: it starts the run, closes the screen, or restarts the activity
 * after an error. The XlsListener callbacks post their view changes to the main looper.
 */
package com.milalor.prer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.milalor.prer.data.FileData;
import com.milalor.prer.data.XLSProgressData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class AddXlsActivity extends AppCompatActivity implements XlsListener {
    /**
     * Scanned once in onCreate, and only its top-level entries are listed; subfolders are not
     * searched.
     */
    private String filepath = Environment.getExternalStorageDirectory().toString()+"/Download";

    private ArrayList<FileData> fileList;
    private ArrayList<FileData> fileList_v;

    /**
     * Parallel to progressList: entry i in both refers to the same file, so every add or remove
     * must touch both at the same index.
     */
    private ArrayList<String> updateList;
    private ArrayList<XLSProgressData> progressList;

    private XlsListAdapter xlsAdapter;
    private XlsListener xlsListener;
    private XLSUpdateAdapter xlsUpdateAdapter;

    private ImageButton backButton;
    private Button updateButton;
    private ListView xlsList;

    private InputMethodManager imm;
    /**
     * Used only for its window token when hiding the keyboard; a blank View stands in when nothing
     * has focus.
     */
    private View view;
    private EditText search;

    private TextView status;

    /**
     * Both flags are set by the reader callbacks and read only by the update button's click
     * handler.
     */
    private boolean finishUpdate=false;
    private boolean errorUpdate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xls);

        fileList = new ArrayList<FileData>();
        fileList_v = new ArrayList<FileData>();
        updateList = new ArrayList<String>();
        progressList =new ArrayList<XLSProgressData>();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }

        updateButton=findViewById(R.id.xlsUpdate);
        backButton=findViewById(R.id.xls_back);
        xlsList = findViewById(R.id.xlsFileList);
        search=findViewById(R.id.search_File);
        status=findViewById(R.id.xls_status);

        final Intent intent=getIntent();
        // On a first run the back button is hidden, finishing opens MainActivity, and a restart
        // after an error passes the flag on again.
        final boolean isFirst=intent.getBooleanExtra("isFirst",false);
        if(isFirst){
            backButton.setVisibility(View.INVISIBLE);
            backButton.setEnabled(false);
        }
        File file = new File(filepath);
        File list[] = file.listFiles();
        if(list == null) {  //directory missing or unreadable
            list = new File[0];
        }
        for(int i=0; i<list.length; i++) {
            // The extension match is case-sensitive and takes the text after the last dot, so
            // "a.xlsx" is listed but "a.XLSX" and "a.xls" are not.
            if(FilenameUtils.getExtension(list[i].getName()).equals("xlsx")) {
                Date tmpDate = new Date(list[i].lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("M월 d일 a h시 mm분");
                String currentTime = sdf.format(tmpDate);
                // For example, a 1,572,864-byte file is shown as "1MB".
                String filesize=getFileSize(list[i].length());
                fileList.add(new FileData(list[i].getName(), list[i].getAbsolutePath(),currentTime,filesize));
            }
        }
        fileList_v.addAll(fileList);     //keep maintaining fileList, set fileList_v to modified

        xlsListener=this;
        xlsAdapter = new XlsListAdapter(this,R.layout.xlslistadapter,fileList_v,AddXlsActivity.this); //using xlsListAdapter
        xlsList.setAdapter(xlsAdapter);
        xlsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) { //click xlsFileList to add updateList
                // position indexes the filtered fileList_v, so the file path is the key; this
                // keeps a selection valid while the search text changes the visible rows.
                for(int i=0;i<updateList.size();i++){
                    if(fileList_v.get(position).getFilePath().equals(updateList.get(i))){  //already in updateList -> remove
                        updateList.remove(i);
                        // Removed at the same index as the path so both lists stay aligned.
                        progressList.remove(i);
                        xlsAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                updateList.add(fileList_v.get(position).getFilePath());
                progressList.add(new XLSProgressData(fileList_v.get(position)));
                xlsAdapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // After an error a fresh instance of this activity replaces the current one, so
                // all selections and progress are discarded.
                if(errorUpdate){
                    Intent intent2=new Intent(AddXlsActivity.this,AddXlsActivity.class);
                    if(isFirst) {
                        intent2.putExtra("isFirst", true);
                    }
                    startActivity(intent2);
                    finish();
                    return;
                }
                if(finishUpdate){   //update finished
                    if(isFirst) {
                        Intent intent2 = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent2);
                    }
                    finish();
                }
                else{               //start updating
                    // With nothing selected the click does nothing and the screen stays in
                    // selection mode.
                    if(progressList.size()==0)  //nothing to update
                        return;
                    // The button and back button stay disabled until setUpdateFinished or setError
                    // re-enables the button, so a second reader cannot be started during a run.
                    updateButton.setEnabled(false);
                    updateButton.setBackgroundResource(R.drawable.rounded_button_grey);
                    updateButton.setText("업데이트 중");
                    status.setText("파일 업데이트 중입니다.");
                    backButton.setEnabled(false);
                    // The list switches to one progress row per selected file, in selection order,
                    // which is the order of updateList.
                    xlsUpdateAdapter=new XLSUpdateAdapter(getBaseContext(),R.layout.xls_updateadapter,progressList);
                    xlsList.setAdapter(xlsUpdateAdapter);
                    // A tap on a progress row must not change the selection the reader reports on.
                    xlsList.setOnItemClickListener(null);
                    ExcelReader reader=new ExcelReader(getBaseContext(),xlsListener);
                    // The reader is reset and handed the path list before start() is called.
                    reader.setCountZero();
                    reader.readXLS(updateList);
                    reader.start();
                }
            }
        });

        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Enter only hides the keyboard; returning false leaves the default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return false;
                }
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lower-cased with the same locale as the file names in searchFilter, so matching
                // ignores case.
                String text = search.getText().toString().toLowerCase(Locale.getDefault());
                searchFilter(text);
            }
        });
    }
    /**
     * Matching is against the full file name. For example, "xl" keeps every listed .xlsx file.
     * Empty text restores the full list.
     */
    public void searchFilter(String text) {
        // The visible list is cleared and refilled from fileList on each call, so it stays a
        // subset of fileList in the original order.
        fileList_v.clear();
        if (text.length() == 0) {
            fileList_v.addAll(fileList);
        }
        else
        {
            for (FileData file : fileList) {
                String text_tmp= file.getFileName().toLowerCase(Locale.getDefault());
                if (text_tmp.contains(text)) {
                    fileList_v.add(file);
                }
            }
        }
        xlsAdapter.notifyDataSetChanged();
    }
    @Override
    public void setCurrentStatus(final int index, final int progress) {
        // index is a position in progressList, which matches updateList; the progress value is
        // stored on the caller's thread and only the adapter refresh is posted to the main looper.
        progressList.get(index).setProgress(progress);

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                xlsUpdateAdapter.notifyDataSetChanged();
            }
        });
    }



    @Override
    public void setUpdateFinished() {
        // The flag is set before the UI change is posted, so any click on the re-enabled button
        // already sees it.
        finishUpdate=true;

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateButton.setEnabled(true);
                updateButton.setBackgroundResource(R.drawable.rounded_button_color);
                updateButton.setText("완료");
                status.setText("파일 업데이트가 완료되었습니다.");
            }
        });
    }

    @Override
    public void setError() {
        // As with finishUpdate, the flag is set first, and the next click on the re-enabled button
        // restarts the activity.
        errorUpdate=true;

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateButton.setEnabled(true);
                updateButton.setBackgroundResource(R.drawable.rounded_button_color);
                updateButton.setText("재시작");
                status.setText("에러가 발생하였습니다.");
            }
        });
    }

    @Override
    public ArrayList<String> currentCheckedList() {
        // Returns the same list object that the click listener edits, not a copy.
        return updateList;
    }

    /**
     * Each unit is the truncated integer quotient of the previous one, so 1023 bytes gives
     * "1023byte" and 1,572,864 bytes gives len_kb 1536, then len_mb 1 and "1MB"; fractions are
     * dropped at every step.
     */
    public String getFileSize(long len){
        long len_kb=0;
        long len_mb=0;
        long len_gb=0;
        long len_tb=0;
        String result="";
        int len_wh=0;

        // len_wh records the largest unit reached, from 0 for bytes up to 4 for TB, and picks the
        // branch of the switch below.
        if(len>=1024){
            len_kb=len/1024;
            len_wh=1;
        }
        if(len_kb>=1024){
            len_mb=len_kb/1024;
            len_wh=2;
        }
        if(len_mb>=1024){
            len_gb=len_mb/1024;
            len_wh=3;
        }
        if(len_gb>=1024){
            len_tb=len_gb/1024;
            len_wh=4;
        }
        switch (len_wh){
            case 0:
                result=len+"byte";
                break;
            case 1:
                result=Long.toString(len_kb)+"KB";
                break;
            case 2:
                result=Long.toString(len_mb)+"MB";
                break;
            case 3:
                result=Long.toString(len_gb)+"GB";
                break;
            case 4:
                result=Long.toString(len_tb)+"TB";
                break;
        }

        return result;
    }
}
