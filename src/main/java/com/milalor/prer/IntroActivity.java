/*
 * Launch screen that chooses a path after a short delay. If the app's database file exists it
 * checks permissions; otherwise it shows the password dialog, and a wrong entry finishes the
 * screen. Once camera and storage permissions are all granted it opens StartActivity and finishes;
 * a denial finishes it instead.
 */
package com.milalor.prer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.milalor.prer.db.DatabaseWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private static final String TAG = IntroActivity.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_ID = 1001;

    private Context context;
    private InputPasswordDialog pwDialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        context = getApplicationContext();

        pwDialog = new InputPasswordDialog(IntroActivity.this);
        pwDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only an exact match with the fixed literal proceeds; any other text, including
                // an unchanged empty value, closes the screen.
                if(pwDialog.getPassword().equals("1234"))
                    checkPermission();
                else
                    finish();
            }
        });
        // Waits 2 seconds on the intro screen before choosing the next step; leaving the screen
        // earlier cancels the step.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File data     = Environment.getDataDirectory();
                // Path under the data directory; if this file exists, the password prompt is
                // skipped.
                String currentDBPath = "/data/com.milalor.prer/databases/prer.db";

                File currentDB = new File(data, currentDBPath);
                if(currentDB.exists())
                    checkPermission();
                else {
                    pwDialog.show();
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_ID) {
            boolean processToFinish = false;
            // The loop keeps going after a denial, so releaseInstance and finish run once per
            // denied permission.
            for(int i = 0;i < permissions.length;i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    processToFinish = true;
                    DatabaseWorker.getInstance(this).releaseInstance();
                    finish();
                }
            // Reached only when every requested permission was granted.
            if(processToFinish == false)
                goStartActivity();

        }
    }

    private void checkPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When all three are already held, no request is made and StartActivity opens at once.
        if (!listPermissionsNeeded.isEmpty())
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSION_ID);
        else
            goStartActivity();
    }

    private void goStartActivity() {
        DatabaseWorker.getInstance(this);
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                String PathHolder = data.getData().getPath();
                System.out.println(PathHolder);
            }
        }
    }
}
