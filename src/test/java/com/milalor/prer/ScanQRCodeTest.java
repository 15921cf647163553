/*
 * Runs a work's first scan end to end under Robolectric. setUp saves one work with a front task
 * and a back task on the same device. openScan encrypts a tag the way EncryptString decrypts it
 * and renders it as a QR PNG for the camera source to read. It then opens TaskActivity for the
 * work and starts ScanQRCodeActivity from the front task's scan button. One test follows a
 * matching tag through the task and work statuses and the screenshot, share, link and close
 * buttons. The other test checks that a different tag is rejected and changes nothing.
 */
package com.milalor.prer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milalor.prer.data.DeviceData;
import com.milalor.prer.data.DeviceDataWithLocation;
import com.milalor.prer.db.DatabaseWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The QR scan of a work's first task, from the task screen's scan button to the scan result. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {

    private static final String WORK_NAME = "가산변전소 TL-1 3번 작업";
    /**
     * The place, device name and number of the saved tasks, joined by commas; a label that
     * decrypts to this text matches the front task.
     */
    private static final String TAG = "가산변전소,TL-1,3";
    /**
     * The text the share intent carries and the link button opens.
     */
    private static final String LINK = "http://meeting.example/j/0000000000";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private long workId;
    private TaskActivity taskActivity;
    private Intent scanIntent;

    @Before
    public void saveWork() {
        // Every media source reports a 300 ms length and no prepare delay, so a MediaPlayer
        // created by the screens can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        DeviceData device = new DeviceData(1, "TL-1");
        ArrayList<DeviceDataWithLocation> tasks = new ArrayList<>(Arrays.asList(
                new DeviceDataWithLocation("가산변전소", device, "3", 0),
                new DeviceDataWithLocation("가산변전소", device, "3", 1)));
        DatabaseWorker worker = DatabaseWorker.getInstance(ctx);
        // saveWork returns 0 on success, and the new work is the one row getWorkList(false)
        // returns.
        assertEquals(0, worker.saveWork(WORK_NAME, tasks, Calendar.getInstance()));
        try (Cursor c = worker.getWorkList(false)) {
            assertTrue(c.moveToFirst());
            // The work id feeds TaskActivity's intent and the status checks.
            workId = c.getLong(c.getColumnIndexOrThrow("_id"));
        }
    }

    @After
    public void tearDown() {
        // Cleared so that a later test does not read this test's QR image.
        System.clearProperty(CameraSource.IMAGE_PROPERTY);
        DatabaseWorker.getInstance(ctx).releaseInstance();
    }

    @Test
    public void matchingLabelStartsTaskAndShares() throws Exception {
        ScanQRCodeActivity scan = openScan(TAG);
        TextView correct = scan.findViewById(R.id.correct);
        // Waits until the result text shows a match.
        WorkFlowTest.waitFor(() -> "일치".contentEquals(correct.getText()));

        // The result shows the decrypted tag followed by a fixed suffix. The preview hides, and
        // the after-scan layout and the link button show.
        assertEquals(TAG + " 휴전작업", ((TextView) scan.findViewById(R.id.txtResult)).getText().toString());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.cameraResult).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.cameraPreview).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.afterqrlayout).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.goLink).getVisibility());
        List<Integer> statuses = DatabaseWorker.getInstance(ctx).getTaskStatusList(workId);
        statuses.sort(null);
        // The front task moved from 1 to 2 while the back task stayed at 0. The work itself now
        // has status 1 and a begin time.
        assertEquals(Arrays.asList(0, 2), statuses);
        try (Cursor work = DatabaseWorker.getInstance(ctx).getWorkList(false)) {
            assertTrue(work.moveToFirst());
            assertEquals(1, work.getInt(work.getColumnIndexOrThrow("status")));
            assertNotNull(work.getString(work.getColumnIndexOrThrow("begin_time")));
        }

        File storage = tmp.newFolder("sdcard");
        // External storage is pointed at a temporary folder so that the report's screenshot lands
        // where it can be counted.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        scan.findViewById(R.id.report_button).performClick();
        // Exactly one PNG is in DCIM, named with the prer- prefix and a 14-digit stamp.
        File[] shots = new File(storage, "DCIM").listFiles((d, n) -> n.matches("prer-\\d{14}\\.png"));
        assertEquals(1, shots.length);
        // getNextStartedActivity hands back the most recent start first.
        Intent text = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // Both shares target the same package. The text share carries the link, and the image
        // share carries a content URI from the app's file provider.
        assertEquals("com.kakao.talk", text.getPackage());
        assertEquals("text/plain", text.getType());
        assertEquals(LINK, text.getStringExtra(Intent.EXTRA_TEXT));
        Intent image = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("com.kakao.talk", image.getPackage());
        assertEquals("image/png", image.getType());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.milalor.prer.fileprovider", stream.getAuthority());

        // The link button opens the same link with ACTION_VIEW.
        scan.findViewById(R.id.goLink).performClick();
        Intent view = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK), view.getData());

        scan.findViewById(R.id.close_after).performClick();
        // Closing after a match finishes with RESULT_OK. Handing that result to TaskActivity turns
        // the front scan button's text to the done word.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(taskActivity).receiveResult(scanIntent, Activity.RESULT_OK, null);
        WorkFlowTest.waitFor(() -> "완료".contentEquals(frontScan().getText()));
    }

    @Test
    public void otherLabelIsRejected() throws Exception {
        // Encrypted with the same key, so it decrypts, but the device and number differ from the
        // saved tag.
        ScanQRCodeActivity scan = openScan("가산변전소,TL-2,7");
        TextView correct = scan.findViewById(R.id.correct);
        WorkFlowTest.waitFor(() -> "불일치".contentEquals(correct.getText()));

        List<Integer> statuses = DatabaseWorker.getInstance(ctx).getTaskStatusList(workId);
        statuses.sort(null);
        // A mismatch leaves the statuses at 0 and 1, and the close button finishes the scan
        // screen.
        assertEquals(Arrays.asList(0, 1), statuses);
        scan.findViewById(R.id.close).performClick();
        assertTrue(scan.isFinishing());
        // The host destroys the finished screen's surface, which stops the camera.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scan.findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
    }

    /**
     * Points the camera at a QR label holding the encrypted tag, opens the work's task screen,
     * clicks the front task's scan button and starts the scan screen with its surface created.
     */
    private ScanQRCodeActivity openScan(String labelTag) throws Exception {
        // The key, cipher and Base64 steps match EncryptString.decrypt: the SHA-256 of the key
        // string is the AES key, used in ECB mode with PKCS5 padding.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest("YOUR_QR_DECRYPT_KEY".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String label = Base64.getEncoder().encodeToString(
                cipher.doFinal(labelTag.getBytes(StandardCharsets.UTF_8)));
        File png = tmp.newFile("qr.png");
        // A 300 by 300 QR code of the Base64 text, written as a PNG.
        MatrixToImageWriter.writeToPath(
                new QRCodeWriter().encode(label, BarcodeFormat.QR_CODE, 300, 300), "PNG", png.toPath());
        // The camera source reads its frame from the file named by this property.
        System.setProperty(CameraSource.IMAGE_PROPERTY, png.getAbsolutePath());

        Intent open = new Intent(ctx, TaskActivity.class)
                .putExtra("work_name", WORK_NAME).putExtra("work_id", workId);
        // setup brings the activity to resumed, and waitFor gives the task list time to show its
        // first row.
        taskActivity = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
        WorkFlowTest.waitFor(() -> frontScan() != null);
        Button scanButton = frontScan();
        assertEquals("스캔", scanButton.getText().toString());
        scanButton.performClick();
        // The scan click started ScanQRCodeActivity. Its intent is reused to build the scan screen
        // and later to hand that screen's result back.
        scanIntent = shadowOf(taskActivity).getNextStartedActivity();
        assertEquals(ScanQRCodeActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class, scanIntent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scan.findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // The callbacks are copied first, so a callback that changes the holder's list does
            // not break the loop.
            callback.surfaceCreated(holder);
        }
        return scan;
    }

    /** The front list's first row's scan button; null while the list is empty. */
    private Button frontScan() {
        ListView list = taskActivity.findViewById(R.id.task_list);
        // Only rows already laid out count as children, so the button appears once the first row
        // is drawn.
        return list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.scan);
    }
}
