/*
 * Hosts the main screen, a ViewPager filled by ViewPagerAdapter, plus a button that opens
 * AddXlsActivity. viewPager is assigned in onCreate, so setViewPagerpage works only after the
 * activity has been created. showToast puts up a short toast on this activity.
 */
package com.milalor.prer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Shows the three pages of ViewPagerAdapter: enrolment, work list and finished work list.
 */
public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(this, getSupportFragmentManager()));

        Button xlsButton = findViewById(R.id.xls_add);
        xlsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without the isFirst extra that StartActivity sets on a first run, so
                // AddXlsActivity gets no first-run flag from here.
                startActivity(new Intent(MainActivity.this, AddXlsActivity.class));
            }
        });
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * page is a ViewPager index from 0 up to the adapter's count minus one. After a successful
     * save, the enrolment page is moved to 1, the work list.
     */
    public void setViewPagerpage(int page) {
        viewPager.setCurrentItem(page);
    }
}
