/*
 * Scans a QR code with the camera, decrypts it and checks it against the tag of the task passed in
 * the launching intent, then freezes the preview on a match. onCreate connects a CameraSource to a
 * SurfaceView and to a BarcodeDetector. The detector's processor hands each detection to the UI
 * thread, where the isCorrect and failedSoundFlag flags decide whether it is checked. A mismatch
 * plays the failure sound and vibrates. A match sets the task's status in the database and calls
 * DrawBitmap, which copies the preview frame, swaps in the result layout and sets isComplete; only
 * then does the report button save and share a screenshot.
 */
package com.milalor.prer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.milalor.prer.data.Constants;
import com.milalor.prer.data.TaskData;
import com.milalor.prer.db.DatabaseWorker;
import com.milalor.prer.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScanQRCodeActivity extends AppCompatActivity {

    private SurfaceView cameraPreview;
    private TextView txtResult, correct;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Set on the first decoded value that equals the task's tag; from then on every later
     * detection is ignored.
     */
    private boolean isCorrect = false;
    /**
     * Set only by DrawBitmap after a successful pixel copy; it gates the report button and the
     * camera restart in surfaceCreated.
     */
    private boolean isComplete = false;
    private ImageView cameraResult;
    private Bitmap resultbmp;
    private Button goURIButton;
    /**
     * Last decrypted scan value, shown in txtResult and compared with the task's tag.
     */
    private String recognizedText;
    private TaskData taskData;
    private LinearLayout afterQRLayout;
    private RelativeLayout parent;
    private EncryptString encryptString;
    private MediaPlayer successSound;
    private MediaPlayer failedSound;
    private Context context;
    /**
     * True while the failure sound plays; detections are dropped until its completion listener or
     * onStop clears it, so one wrong code held in view is not handled again on every frame.
     */
    private boolean failedSoundFlag = false;

    private Button closeButton;
    private Button afterQRClose;

    private Button reportButton;
    /**
     * Screenshot written by getScreenShot and shared by the report button; null until the first
     * screenshot.
     */
    private File file;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_qrcode);

        Intent intent = getIntent();

        context = this;

        encryptString = new EncryptString();

        // 프리뷰될 SurfaceView 등록.
        cameraPreview = findViewById(R.id.cameraPreview);
        // 분석 결과를 쓸 TextView 등록.
        txtResult = findViewById(R.id.txtResult);

        correct = findViewById(R.id.correct);

        cameraResult = findViewById(R.id.cameraResult);

        parent = findViewById(R.id.qrDialog_parent);

        // Its tag is the value a scan must match, and its task type picks the label added after a
        // match.
        taskData = (TaskData) intent.getSerializableExtra("taskData");

        afterQRLayout = findViewById(R.id.afterqrlayout);

        goURIButton = findViewById(R.id.goLink);

        // Leaves without setting a result, so TaskActivity's onActivityResult does not reload its
        // lists.
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        afterQRClose = findViewById(R.id.close_after);
        afterQRClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // RESULT_OK, together with request code 0, is what TaskActivity checks before it
                // reloads both task lists.
                setResult(RESULT_OK);
                finish();

            }
        });

        goURIButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own text is used as the address to open.
                String url = goURIButton.getText().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        reportButton = findViewById(R.id.report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Before a completed match there is nothing to report, so the click does nothing.
                if(isComplete){
                    // Must run first: it sets file, which the share intent below reads.
                    getScreenShot();

                    Intent shareImage = new Intent(Intent.ACTION_SEND);
                    shareImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri uri;

                    if(Build.VERSION.SDK_INT <24){
                         uri = Uri.fromFile(file);
                    }else{
                         uri  = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".fileprovider", file);
                    }

                    shareImage.putExtra(Intent.EXTRA_STREAM, uri);
                    // Both share intents are limited to one fixed package; if it is not installed,
                    // startActivity throws ActivityNotFoundException.
                    shareImage.setPackage("com.kakao.talk");
                    shareImage.setType("image/png");
                    startActivity(shareImage);


                    // A second, separate share sends a fixed link as plain text right after the
                    // image.
                    Intent shareLink = new Intent(Intent.ACTION_SEND);
                    shareLink.putExtra(Intent.EXTRA_TEXT,"http://meeting.example/j/0000000000");
                    shareLink.setPackage("com.kakao.talk");
                    shareLink.setType("text/plain");
                    startActivity(shareLink);

                }

            }
        });


        // QR코드로 판단되면 BarcodeDetector 등록.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();


        // isComplete is still false at this point in onCreate, so the camera and detector are set
        // up on every creation.
        if (!isComplete) {
            cameraSource = new CameraSource.Builder(this, barcodeDetector)
                    .setRequestedPreviewSize(480, 640)
                    .setAutoFocusEnabled(true)
                    .build();

            cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
                // 프리뷰가 열리면은, 바로 QR코드가 읽혀지도록 카메라 start.
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    try {
                        // Skips the restart once a match is complete, because DrawBitmap has
                        // already released the camera source.
                        if (!isComplete)
                            cameraSource.start(cameraPreview.getHolder());
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                }

                // 프리뷰가 사라지면 카메라를 정지시킴.
                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    // Stops capture when the preview surface goes away; surfaceCreated starts it
                    // again on return unless the scan is complete.
                    cameraSource.stop();
                    Debug.getInstance().e("surfaceDestroyed()");
                }
            });

            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {

                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    // Called on the detector's worker thread, not the UI thread.
                    final SparseArray<Barcode> qrcodes = detections.getDetectedItems();

                    // QR 코드가 있다고 판단되면, TextView의 값을 복호화된 스캔 값으로 바꿈.
                    if (qrcodes.size() != 0) {
                        // The check runs on the UI thread, where the views and flags are touched;
                        // several posts can queue before a flag is set, so the flags are tested
                        // inside run().
                        txtResult.post(new Runnable() {
                            @Override
                            public void run() {

                                if (isCorrect) {
                                    return;
                                }
                                if (failedSoundFlag) {
                                    return;
                                }

                                // Only the first detected code is used when a frame holds more
                                // than one.
                                String tmprecognizedText = qrcodes.valueAt(0).displayValue;


                                // The raw QR text is decrypted with a fixed key string before any
                                // comparison.
                                recognizedText = encryptString.decrypt(tmprecognizedText, "YOUR_QR_DECRYPT_KEY");

                                txtResult.setText(recognizedText);

                                // Exact, case-sensitive equality with the task's tag decides the
                                // outcome.
                                if (!taskData.getTag().equals(recognizedText)) {
                                    failedSoundFlag = true;

                                    failedSound.start();
                                    Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vib.vibrate(1000);
                                    correct.setText("불일치");
                                    correct.setTextColor(Color.RED);
                                } else {
                                    isCorrect = true;
                                    // Marks the task as begun; after the list reloads,
                                    // TaskListAdapter shows its complete button.
                                    DatabaseWorker.getInstance(context).updateTaskStatus(taskData, Constants.TASK_STATUS_BEGIN, -1);
                                    // The screen switches to the result view only if the pixel
                                    // copy succeeds.
                                    DrawBitmap();
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Players are created here and released in onStop, so they live only while the activity is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        successSound = MediaPlayer.create(this, R.raw.qr_success);
        failedSound = MediaPlayer.create(this, R.raw.qr_failed);

        successSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });


        // Clearing the flag when the sound ends is what lets the next detection be checked.
        failedSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                failedSoundFlag = false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        successSound.release();
        failedSound.release();
        // A released player never completes, so the checks its sound was blocking resume here.
        failedSoundFlag = false;

    }

    /**
     * Copies the current preview pixels into a new bitmap and, on success, switches the screen to
     * the result view. PixelCopy calls back on the Handler passed in, a dedicated HandlerThread
     * here, so the view changes are sent back through runOnUiThread.
     */
    public void DrawBitmap() {
        // The bitmap matches the preview's current size in pixels, e.g. 1080 by 1440 for a view of
        // that size.
        final Bitmap bitmap = Bitmap.createBitmap(cameraPreview.getWidth(), cameraPreview.getHeight(), Bitmap.Config.ARGB_8888);
        HandlerThread handlerThread = new HandlerThread("PixelCopier");
        handlerThread.start();

        PixelCopy.request(cameraPreview, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The plain close button is removed; the after-scan close, which
                            // returns RESULT_OK, takes its place.
                            closeButton.setEnabled(false);
                            closeButton.setVisibility(View.GONE);
                            afterQRLayout.setVisibility(View.VISIBLE);


                            String tmpText = txtResult.getText().toString();

                            // Appends a label to the decoded text, one for WORK_NO_POWER tasks and
                            // another for any other type.
                            if( taskData.getTaskType() == Constants.WORK_NO_POWER){
                                txtResult.setText(tmpText + " 휴전작업");
                            } else {
                                txtResult.setText(tmpText + " 환원작업");
                            }

                            correct.setText("일치");
                            correct.setTextColor(Color.GREEN);
                            goURIButton.setVisibility(View.VISIBLE);

                            successSound.start();



                            // The frozen frame replaces the live preview.
                            cameraResult.setImageBitmap(bitmap);

                            cameraPreview.setVisibility(View.GONE);
                            cameraResult.setVisibility(View.VISIBLE);
                            // Set before the camera is stopped so a later surfaceCreated does not
                            // start the released source.
                            isComplete = true;
                            cameraSource.stop();
                            cameraSource.release();

                        }
                    });
                }
                // Runs whether or not the copy succeeded, so the helper thread ends after each
                // request; on failure the live preview stays while isCorrect stays true, so no
                // further scan is checked.
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));
    }


    /**
     * Captures the whole window through the root view's drawing cache and saves it as a PNG in the
     * public DCIM directory, storing the target in file. Errors are printed and swallowed, so file
     * may point to an earlier screenshot or to one not fully written.
     */
    public void getScreenShot() {

        try {
            View v = getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            // Copies the cached bitmap so the copy stays usable after the cache is turned off on
            // the next line.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            Calendar cal = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

            String strCurrentDate = sdf.format(cal.getTime());

            // The name is "prer-" plus a 14-digit timestamp and ".png", so two shots in the same
            // second share a name and the later one overwrites the earlier.
            String strFileName = "prer" + "-" + strCurrentDate+".png";

            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), strFileName);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }
}
