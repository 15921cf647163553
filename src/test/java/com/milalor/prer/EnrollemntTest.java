/*
 * Drives MainActivity's enrolment page under Robolectric against a seeded database. setUp inserts
 * three places, three device names, four device numbers and two work types, opens MainActivity and
 * finds the Enrollemnt fragment's view with its front and back row containers. The helpers read
 * spinners and select items by their text, and click views. Each helper idles the main looper so
 * that posted work runs. The tests cover the date picker, the cascading spinners, adding and
 * deleting row pairs, the save guards, and the work and task rows that a save writes.
 */
package com.milalor.prer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.milalor.prer.data.Constants;
import com.milalor.prer.data.NoData;
import com.milalor.prer.data.SSData;
import com.milalor.prer.data.TLData;
import com.milalor.prer.data.TypeData;
import com.milalor.prer.db.DatabaseWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnrollemntTest {

    private MainActivity main;
    private View page;
    private LinearLayout front;
    private LinearLayout back;

    @Before
    public void setUp() {
        DatabaseWorker db = DatabaseWorker.getInstance(RuntimeEnvironment.getApplication());
        db.InsertPlaceData(new SSData(1, "본사"));
        db.InsertPlaceData(new SSData(2, "지사"));
        db.InsertPlaceData(new SSData(3, "신규"));   // no device names yet
        // Each TLData's last argument is its place id, and each NoData's last argument is its
        // device-name id. Place 1 owns two names and place 2 owns one. Device name 2 owns only
        // C-1.
        db.InsertDevNameData(new TLData(1, "변압기", 1));
        db.InsertDevNameData(new TLData(2, "차단기", 1));
        db.InsertDevNameData(new TLData(3, "개폐기", 2));
        db.InsertDevNoData(new NoData(1, "T-1", 1));
        db.InsertDevNoData(new NoData(2, "T-2", 1));
        db.InsertDevNoData(new NoData(3, "C-1", 2));
        db.InsertDevNoData(new NoData(4, "S-1", 3));
        db.InsertWorkTypeData(new TypeData(1, "점검"));
        db.InsertWorkTypeData(new TypeData(2, "교체"));

        // setup runs the activity through resume. The 100 ms idle lets the pager attach its
        // fragments before they are searched.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only the Enrollemnt fragment's view is kept; if the pager has not attached it, page
            // stays null and the lookups below fail.
            if (fragment instanceof Enrollemnt) page = fragment.getView();
        }
        front = page.findViewById(R.id.parent_linear_layout);
        back = page.findViewById(R.id.parent_linear_layout_back);
    }

    @After
    public void tearDown() {
        // Releases the DatabaseWorker obtained through getInstance once each test is done.
        DatabaseWorker.getInstance(RuntimeEnvironment.getApplication()).releaseInstance();
    }

    private void idle(long millis) {
        // Advances the main looper's clock by millis and runs the delayed messages that fall due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> items(int spinnerId) {
        SpinnerAdapter adapter = ((Spinner) page.findViewById(spinnerId)).getAdapter();
        List<String> items = new ArrayList<>();
        // The labels come from toString of each adapter item, which for ListSpinnerAdapter's
        // String items is the name itself.
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /**
     * The name must be among the spinner's items; otherwise indexOf gives -1.
     */
    private void select(int spinnerId, String name) {
        ((Spinner) page.findViewById(spinnerId)).setSelection(items(spinnerId).indexOf(name));
        idle(100);
    }

    private void click(int id) {
        // performClick runs the listener at once, and the idle lets anything it posted finish
        // before the next step.
        page.findViewById(id).performClick();
        idle(100);
    }

    /** Waits out the save button's two-second guard, then saves. */
    private void save() {
        // Idling 2100 ms rather than exactly 2000 leaves a margin past the guard.
        idle(2100);
        click(R.id.save);
    }

    @Test
    public void saveStoresOneWorkPerRowPairAndShowsTheWorkList() {
        // The picker's month is zero-based, so month index 11 shows as 12 in the button text, with
        // dots between the parts.
        click(R.id.calendarButton);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 11, 24);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("2026.12.24", ((Button) page.findViewById(R.id.calendarButton)).getText().toString());

        // Choosing a place refills the device-name spinner with that place's names only: place 2
        // gives one name, and place 1 gives two in insertion order.
        select(R.id.work_name_spinner_1, "지사");
        assertEquals(Arrays.asList("개폐기"), items(R.id.work_name_spinner_2));
        select(R.id.work_name_spinner_1, "본사");
        assertEquals(Arrays.asList("변압기", "차단기"), items(R.id.work_name_spinner_2));
        select(R.id.work_name_spinner_2, "차단기");
        // Device name 2 owns only C-1, so the number spinner holds one entry. The work-type list
        // is the same whatever place is chosen.
        assertEquals(Arrays.asList("C-1"), items(R.id.work_name_spinner_3));
        assertEquals(Arrays.asList("점검", "교체"), items(R.id.work_name_spinner_4));

        // Each add creates one front row and its back partner, so two adds leave two children in
        // each container.
        click(R.id.add_back_job);
        click(R.id.add_back_job);
        assertEquals(2, front.getChildCount());
        assertEquals(2, back.getChildCount());
        // Deleting a front row also removes its back partner, and init_back empties both
        // containers.
        front.getChildAt(0).findViewById(R.id.delete_button).performClick();
        assertEquals(1, front.getChildCount());
        assertEquals(1, back.getChildCount());
        click(R.id.init_back);
        assertEquals(0, front.getChildCount());
        assertEquals(0, back.getChildCount());

        // Two row pairs are added: the second type with device 2 and C-1, then device 1 with T-2.
        // The asserted names show that the second pair was saved under the first work type.
        select(R.id.work_name_spinner_4, "교체");
        click(R.id.add_back_job);
        select(R.id.work_name_spinner_2, "변압기");
        select(R.id.work_name_spinner_3, "T-2");
        click(R.id.add_back_job);
        save();

        // A successful save shows the done toast, moves the pager to page 1 and clears the front
        // rows.
        assertEquals("추가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0, front.getChildCount());

        Cursor works = DatabaseWorker.getInstance(main).getWorkList(false);
        List<String> names = new ArrayList<>();
        while (works.moveToNext()) {
            // Each row pair became its own work, named from the place, device name, number and
            // work type joined by spaces. Its enroll_time is stored with dashes.
            names.add(works.getString(works.getColumnIndex("name")));
            assertEquals("2026-12-24", works.getString(works.getColumnIndex("enroll_time")));
            // The task URI carries the work id and hits DatabaseProvider's task route, but the
            // rows are chosen by the work_id selection and sorted by task_order.
            Cursor tasks = main.getContentResolver().query(
                    Constants.URI_TASK.buildUpon().appendPath(works.getString(0)).build(), null,
                    "work_id = ?", new String[]{works.getString(0)}, "task_order");
            assertEquals(2, tasks.getCount());
            // front task: type 0, order 1, ready; back task: type 1, order 2, waiting
            for (int i = 0; i < 2; i++) {
                tasks.moveToNext();
                assertEquals(i, tasks.getInt(tasks.getColumnIndex("task_type")));
                assertEquals(i + 1, tasks.getInt(tasks.getColumnIndex("task_order")));
                assertEquals(1 - i, tasks.getInt(tasks.getColumnIndex("status")));
            }
        }
        // The asserted order of works is the order in which the row pairs were added.
        assertEquals(Arrays.asList("본사 차단기 C-1 교체", "본사 변압기 T-2 점검"), names);
    }

    @Test
    public void addingWithoutADeviceAddsNoRow() {
        // The third place has no device names, so with nothing to pick, the add button adds
        // neither a front nor a back row.
        select(R.id.work_name_spinner_1, "신규");
        click(R.id.add_back_job);
        assertEquals(0, front.getChildCount());
        assertEquals(0, back.getChildCount());
    }

    @Test
    public void saveNeedsARowAndADate() {
        // Saving checks first that a row exists and then that a date was picked; each failure
        // shows its own error toast.
        save();
        assertEquals("ERROR: 반드시 하나 이상 등록해야 합니다.", ShadowToast.getTextOfLatestToast());

        click(R.id.add_back_job);
        save();
        assertEquals("ERROR: 반드시 작업일자를 등록해야 합니다.", ShadowToast.getTextOfLatestToast());
        // A refused save writes no work and keeps the unsaved row on screen.
        assertEquals(0, DatabaseWorker.getInstance(main).getWorkList(false).getCount());
        assertEquals(1, front.getChildCount());
    }
}
