/*
 * Drives the work list and task screens end to end under Robolectric, against the real
 * DatabaseWorker. setUp saves two works, each made of a front task and a back task for one device,
 * and marks the second work begun. tearDown releases the database, so each test starts from those
 * two works. One test opens work 1 from MainActivity and completes both tasks. It does this by
 * writing status 2 into the database and calling onScanCompletedListener in place of a camera
 * scan, then checks that the work moves to the finished tab; the other test removes work 2 from
 * its task screen.
 */
package com.milalor.prer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milalor.prer.data.Constants;
import com.milalor.prer.data.DeviceData;
import com.milalor.prer.data.DeviceDataWithLocation;
import com.milalor.prer.data.TaskData;
import com.milalor.prer.db.DatabaseWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Work lists, the task screen and completing tasks, with works saved as Enrollemnt saves them. */
@RunWith(RobolectricTestRunner.class)
public class WorkFlowTest {

    private DatabaseWorker db;

    @Before
    public void setUp() {
        // The works get ids 1 and 2 in save order, which workStatus(1, ...) and the extra id 2L
        // rely on. Only work 2 is marked begun, so the list shows one label of each kind.
        db = DatabaseWorker.getInstance(RuntimeEnvironment.getApplication());
        saveWork("본사 변압기 T-1 점검", "변압기", "T-1");
        saveWork("본사 차단기 C-1 점검", "차단기", "C-1");
        db.updateWorkStatus(2, Constants.WORK_STATUS_BEGIN);
    }

    @After
    public void tearDown() {
        db.releaseInstance();
    }

    /**
     * Both tasks share place, device and number. The last argument is 0 for the task in the front
     * list and 1 for the task in the back list, as the first test's rows show. saveWork must
     * return 0 here.
     */
    static void saveWork(String name, String device, String no) {
        ArrayList<DeviceDataWithLocation> tasks = new ArrayList<>();
        tasks.add(new DeviceDataWithLocation("본사", new DeviceData(1, device), no, 0));
        tasks.add(new DeviceDataWithLocation("본사", new DeviceData(1, device), no, 1));
        assertEquals(0, DatabaseWorker.getInstance(RuntimeEnvironment.getApplication()).saveWork(name, tasks, Calendar.getInstance()));
    }

    /**
     * Checks once first, then runs up to 200 rounds. Each round sleeps 20 ms of real time so other
     * threads can run, then advances the paused main looper by 50 ms so posted and delayed tasks
     * run. A condition still false after that fails assertTrue.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the list's first row offers the enabled button with this text. */
    static Button scanButton(TaskActivity task, int listId, String text) {
        ListView list = task.findViewById(listId);
        // Rows fill only after looper work, so this polls; getChildAt(0) could be null if it were
        // read at once.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.scan).isEnabled()
                && text.contentEquals(((Button) list.getChildAt(0).findViewById(R.id.scan)).getText()));
        return list.getChildAt(0).findViewById(R.id.scan);
    }

    private static <T extends Fragment> LinearLayout rows(MainActivity main, Class<T> page, int layoutId) {
        // Only fragments attached right now are checked. The first one of the wanted class gives
        // the layout, and if none is attached the method fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment.getView().findViewById(layoutId);
        }
        throw new AssertionError(page + " not shown");
    }

    /** Status and name of each row, after the blank first child. */
    private static List<String> texts(LinearLayout rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 1; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // For example, the label 조작전 and the name 본사 변압기 T-1 점검 give 조작전 본사 변압기 T-1 점검.
            texts.add(((TextView) row.findViewById(R.id.work_status)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText());
        }
        return texts;
    }

    private static String workStatus(long workId, boolean finished) {
        // Gives, for example, 2 true for a completed work, and null when the id is absent from
        // that list; the remove test uses the null to prove deletion.
        Cursor works = DatabaseWorker.getInstance(RuntimeEnvironment.getApplication()).getWorkList(finished);
        while (works.moveToNext()) {
            if (works.getLong(works.getColumnIndex("_id")) == workId) {
                // status and whether the finish time is stamped
                return works.getInt(works.getColumnIndex("status")) + " " + !works.isNull(works.getColumnIndex("finish_time"));
            }
        }
        return null;
    }

    @Test
    public void completingBothTasksFinishesTheWorkAndMovesItToTheFinishedTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setViewPagerpage(2);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout workRows = rows(main, WorkList.class, R.id.work_list_layout);
        assertEquals(Arrays.asList("조작전 본사 변압기 T-1 점검", "조작중 본사 차단기 C-1 점검"), texts(workRows));
        assertEquals(0, texts(rows(main, FinishWorkList.class, R.id.finish_work_list_layout)).size());

        // Child 1 is work 1's row, since child 0 is blank. Robolectric only records the started
        // intent, so the intent is replayed into a TaskActivity built here.
        workRows.getChildAt(1).findViewById(R.id.work_frame).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        assertEquals("본사 변압기 T-1 점검", ((TextView) task.findViewById(R.id.work_name)).getText().toString());

        scanButton(task, R.id.task_list, "스캔");
        View frontRow = ((ListView) task.findViewById(R.id.task_list)).getChildAt(0);
        assertEquals("본사,변압기,T-1", ((TextView) frontRow.findViewById(R.id.tag)).getText().toString());
        assertEquals("닫힘", ((TextView) frontRow.findViewById(R.id.work_type)).getText().toString());
        ListView backList = task.findViewById(R.id.task_list_back);
        waitFor(() -> backList.getChildCount() > 0);
        assertEquals("열림", ((TextView) backList.getChildAt(0).findViewById(R.id.work_type)).getText().toString());
        // The back task stays disabled until the front task is completed.
        assertFalse(backList.getChildAt(0).findViewById(R.id.scan).isEnabled());

        // a scan sets the task to status 2 and reports back
        db.updateTaskStatus(new TaskData(1, 1, 1, "본사,변압기,T-1", true, true, 0), 2, -1);
        task.onScanCompletedListener();
        // Completing the front task enables the back button, but work 1 stays at status 1 with no
        // finish time.
        scanButton(task, R.id.task_list, "완료").performClick();
        scanButton(task, R.id.task_list_back, "스캔");
        assertEquals("1 false", workStatus(1, false));

        db.updateTaskStatus(new TaskData(2, 1, 2, "본사,변압기,T-1", true, true, 1), 2, -1);
        task.onScanCompletedListener();
        scanButton(task, R.id.task_list_back, "완료").performClick();
        assertEquals("작업이 완료되었습니다..", ShadowToast.getTextOfLatestToast());
        assertEquals("2 true", workStatus(1, true));

        // A new MainActivity reloads both lists from the database.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.setViewPagerpage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("조작중 본사 차단기 C-1 점검"), texts(rows(again, WorkList.class, R.id.work_list_layout)));
        assertEquals(Arrays.asList("조작완료 본사 변압기 T-1 점검"), texts(rows(again, FinishWorkList.class, R.id.finish_work_list_layout)));
    }

    @Test
    public void removeDeletesTheWorkAndClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                .putExtra(Constants.EXTRA_NAME_WORK_NAME, "본사 차단기 C-1 점검")
                .putExtra(Constants.EXTRA_NAME_WORK_ID, 2L);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        // The click alone finishes the screen and deletes work 2, leaving only work 1 unfinished.
        task.findViewById(R.id.remove).performClick();
        assertTrue(task.isFinishing());
        assertEquals(null, workStatus(2, false));
        assertEquals(1, db.getWorkList(false).getCount());
    }
}
