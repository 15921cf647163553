/*
 * Walks the start path: IntroActivity's password dialog, then its permission result, then
 * StartActivity's choice between AddXlsActivity and MainActivity. enterPassword and grantAndStart
 * chain these steps. The tests differ only in the seeded places, the password and the grant
 * results. tearDown releases the DatabaseWorker after each test.
 */
package com.milalor.prer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.milalor.prer.data.SSData;
import com.milalor.prer.db.DatabaseWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The order lines up, index by index, with the grant results passed in grantAndStart and in
     * the denied case.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        DatabaseWorker.getInstance(RuntimeEnvironment.getApplication()).releaseInstance();
    }

    /** Starts IntroActivity, waits out the intro and answers the password dialog. */
    private IntroActivity enterPassword(String password) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Two seconds of looper time runs out the intro's delay, so the password dialog is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        InputPasswordDialog dialog = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText(password);
        dialog.findViewById(R.id.passwordSave).performClick();
        // Runs what the save click posted, so the password outcome, a permission request or
        // finishing, has happened before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    /** Answers the permission request and follows StartActivity to the screen it opens. */
    private Intent grantAndStart(IntroActivity intro) {
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Called directly with request code 1001 instead of going through a system dialog.
        intro.onRequestPermissionsResult(1001, PERMISSIONS, granted);
        Intent start = shadowOf(intro).getNextStartedActivity();
        // With all three permissions granted, IntroActivity starts StartActivity.
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        Activity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // StartActivity finishes itself in onCreate after starting its target, so the returned
        // intent is for that target.
        assertTrue(startActivity.isFinishing());
        return shadowOf(startActivity).getNextStartedActivity();
    }

    @Test
    public void firstRunLeadsToImportWithoutBackButton() {
        IntroActivity intro = enterPassword("1234");
        Intent next = grantAndStart(intro);

        // With no places, StartActivity picks AddXlsActivity and sets isFirst, and the import
        // screen then hides its back button.
        assertEquals(AddXlsActivity.class.getName(), next.getComponent().getClassName());
        AddXlsActivity xls = Robolectric.buildActivity(AddXlsActivity.class, next).setup().get();
        assertEquals(View.INVISIBLE, xls.findViewById(R.id.xls_back).getVisibility());
    }

    @Test
    public void withReferenceDataStartLeadsToMainWithThreeTitledPages() {
        // One place row is enough to make getSSList non-empty, so StartActivity opens
        // MainActivity.
        DatabaseWorker.getInstance(RuntimeEnvironment.getApplication()).InsertPlaceData(new SSData(1, "본사"));
        Intent next = grantAndStart(enterPassword("1234"));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("작업 등록", pager.getAdapter().getPageTitle(0));
        assertEquals("작업 목록", pager.getAdapter().getPageTitle(1));
        assertEquals("완료 목록", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void wrongPasswordOrDeniedPermissionClosesTheApp() {
        // A wrong password finishes the intro at once.
        assertTrue(enterPassword("0000").isFinishing());

        IntroActivity intro = enterPassword("1234");
        // One denied entry among the three is enough to finish the app.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        intro.onRequestPermissionsResult(1001, PERMISSIONS, denied);
        assertTrue(intro.isFinishing());
        // The permission request is all that was started: no StartActivity follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(intro).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }
}
