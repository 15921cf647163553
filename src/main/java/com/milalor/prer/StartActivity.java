package com.milalor.prer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.milalor.prer.db.DatabaseWorker;

/**
 * Decides where a started app goes: with no reference data yet, the first import; else the main
 * screen.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (DatabaseWorker.getInstance(this).getSSList().isEmpty()) {
            intent = new Intent(this, AddXlsActivity.class);
            intent.putExtra("isFirst", true);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
