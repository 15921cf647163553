/*
 * Imports .xlsx files into the database through AddXlsActivity, reading them from the Download
 * folder of a temporary external storage, with workbooks built by writeBook. Each test starts the
 * screen with isFirst set, taps list rows to check files, and presses the update button. It then
 * polls until the button reads 완료 or 재시작, and reads the results back through DatabaseWorker. The
 * cases are: two encrypted files imported in order with offset ids, an unencrypted file failing,
 * an empty row skipped and a text id failing, and search narrowing the list while checks stay with
 * their files. The ko qualifier fixes the Korean labels and the date format that the assertions
 * compare.
 */
package com.milalor.prer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milalor.prer.data.NoData;
import com.milalor.prer.data.SSData;
import com.milalor.prer.data.TLData;
import com.milalor.prer.data.TypeData;
import com.milalor.prer.db.DatabaseWorker;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The .xlsx import, driven through AddXlsActivity's list and button as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class XlsImportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File download;

    @Before
    public void setUp() throws Exception {
        // External storage is redirected into the temporary folder, and the files written into its
        // Download folder are what the screen lists.
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        download = tmp.newFolder("Download");
    }

    @After
    public void tearDown() {
        DatabaseWorker.getInstance(RuntimeEnvironment.getApplication()).releaseInstance();
    }

    @Test
    public void twoEncryptedFilesImportWithOffsetIdsThenGoToMain() throws Exception {
        // The sheets come in this order: places (id, name), device names (id, name, place id),
        // device numbers (id, name, device-name id) and work types (id, name). a.xlsx has 2
        // places, 3 names and 2 numbers, which sets the offsets applied to b.xlsx, whose own ids
        // restart at 1.
        File a = writeBook("a.xlsx", true,
                new Object[][] {{1, "가동"}, {2, "나동"}},
                new Object[][] {{1, "펌프", 1}, {2, "밸브", 1}, {3, "모터", 2}},
                new Object[][] {{1, "P-01", 1}, {2, "M-01", 3}},
                new Object[][] {{1, "점검"}, {2, "교체"}});
        File b = writeBook("b.xlsx", true,
                new Object[][] {{1, "다동"}, {2, "라동"}},
                new Object[][] {{1, "히터", 2}},
                new Object[][] {{1, "H-01", 1}},
                new Object[][] {{1, "청소"}});
        // A fixed modification time makes the info label predictable. Under ko it prints as 3월 5일
        // 오후 2시 07분, with the seconds dropped, then two spaces and the size in whole KB by integer
        // division, so a 5000-byte file shows 4KB.
        Calendar when = Calendar.getInstance();
        when.set(2024, Calendar.MARCH, 5, 14, 7, 30);
        when.set(Calendar.MILLISECOND, 0);
        assertTrue(a.setLastModified(when.getTimeInMillis()));
        assertTrue(b.setLastModified(when.getTimeInMillis()));

        AddXlsActivity activity = start();
        ListView list = activity.findViewById(R.id.xlsFileList);
        assertEquals(2, list.getCount());
        int posA = position(list, "a.xlsx");
        int posB = position(list, "b.xlsx");
        for (File f : new File[] {a, b}) {
            View row = list.getChildAt(position(list, f.getName()));
            assertEquals("3월 5일 오후 2시 07분  " + (f.length() / 1024) + "KB",
                    text(row, R.id.xls_adapter_fileinfo));
            assertEquals(R.drawable.filecheckbox, checkIcon(list, f.getName()));
        }

        // Each tap toggles one file: a on, b on, b off, b on, so both end up checked.
        tap(list, posA);
        tap(list, posB);
        assertEquals(R.drawable.filecheckbox_check, checkIcon(list, "b.xlsx"));
        tap(list, posB);    // a second tap unchecks
        assertEquals(R.drawable.filecheckbox, checkIcon(list, "b.xlsx"));
        tap(list, posB);
        assertEquals(R.drawable.filecheckbox_check, checkIcon(list, "a.xlsx"));
        assertEquals(R.drawable.filecheckbox_check, checkIcon(list, "b.xlsx"));

        Button update = activity.findViewById(R.id.xlsUpdate);
        assertEquals("업데이트", update.getText().toString());
        update.performClick();
        tap(list, posA);    // a tap on the progress list changes no selection
        // The import finishes some time after the click, so the button text is polled until it
        // reads 완료.
        waitForButton(update, "완료");
        assertEquals("파일 업데이트가 완료되었습니다.", text(activity.getWindow().getDecorView(), R.id.xls_status));
        // Pressing update swaps the list's adapter for XLSUpdateAdapter, with one row per checked
        // file, here a then b, and each row at progress 100 when done.
        XLSUpdateAdapter progress = (XLSUpdateAdapter) list.getAdapter();
        assertEquals(2, progress.getCount());
        assertEquals("a.xlsx", progress.getItem(0).getFileName());
        assertEquals("b.xlsx", progress.getItem(1).getFileName());
        assertEquals(100, progress.getItem(0).getProgress());
        assertEquals(100, progress.getItem(1).getProgress());

        // b.xlsx ids are shifted by a.xlsx's row counts: places +2, device names +3, numbers +2.
        DatabaseWorker db = DatabaseWorker.getInstance(activity);
        List<String> places = new ArrayList<>();
        for (SSData d : db.getSSList()) places.add(d.getSs_id() + d.getSs_name());
        assertEquals(List.of("1가동", "2나동", "3다동", "4라동"), places);
        List<String> names = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        for (int ss = 1; ss <= 4; ss++) {
            for (TLData t : db.getTLListfromSS(ss)) {
                names.add(t.getTl_id() + t.getTl_name() + "@" + t.getSs_id());
                for (NoData n : db.getNOListfromTL(t.getTl_id())) {
                    numbers.add(n.getNo_id() + n.getNo_name() + "@" + n.getTl_id());
                }
            }
        }
        // A worked example of the offsets: b's place 2 becomes 4 and its device name 1 becomes 4,
        // giving 4히터@4. b's number 1 becomes 3 and points to name 1+3=4, giving 3H-01@4. Place 3
        // has no device names, and the loops walk place, then name, then number, which fixes the
        // order of both lists.
        assertEquals(List.of("1펌프@1", "2밸브@1", "3모터@2", "4히터@4"), names);
        assertEquals(List.of("1P-01@1", "2M-01@3", "3H-01@4"), numbers);
        List<TypeData> types = db.getTypeList();
        assertEquals(3, types.size());
        assertEquals(1, types.get(0).getType_id());
        assertEquals(2, types.get(1).getType_id());
        assertEquals(List.of("점검", "교체", "청소"), List.of(types.get(0).getType_name(),
                types.get(1).getType_name(), types.get(2).getType_name()));

        // The second press, on the button that now reads 완료, starts MainActivity and finishes this
        // screen.
        update.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unencryptedFileEndsInErrorAndRestartRelaunches() throws Exception {
        writeBook("plain.xlsx", false,
                new Object[][] {{1, "가동"}}, new Object[][] {{1, "펌프", 1}},
                new Object[][] {{1, "P-01", 1}}, new Object[][] {{1, "점검"}});
        // Without the password encryption, the import ends with the error status and the button
        // reading 재시작.
        AddXlsActivity activity = importOnly("plain.xlsx", "재시작");
        Button update = activity.findViewById(R.id.xlsUpdate);
        assertEquals("에러가 발생하였습니다.", text(activity.getWindow().getDecorView(), R.id.xls_status));

        // Pressing 재시작 relaunches AddXlsActivity with isFirst set to true and finishes this
        // screen.
        update.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddXlsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFirst", false));
        assertTrue(activity.isFinishing());
        // the closing screen starts no second import
        assertEquals("재시작", update.getText().toString());
    }

    @Test
    public void emptyRowsAreSkippedAndAnIdThatIsNoNumberEndsInError() throws Exception {
        // The null place row is left unwritten, so 나동 sits on sheet row 2 and row 1 is missing.
        // The import still ends in 완료 and stores ids 1 and 2 only.
        writeBook("gap.xlsx", true,
                new Object[][] {{1, "가동"}, null, {2, "나동"}}, new Object[][] {{1, "펌프", 1}},
                new Object[][] {{1, "P-01", 1}}, new Object[][] {{1, "점검"}});
        importOnly("gap.xlsx", "완료");
        List<String> places = new ArrayList<>();
        for (SSData d : DatabaseWorker.getInstance(RuntimeEnvironment.getApplication()).getSSList()) {
            places.add(d.getSs_id() + d.getSs_name());
        }
        assertEquals(List.of("1가동", "2나동"), places);

        // A text id cell in the place sheet makes the import end in 재시작. gap.xlsx is still listed,
        // so the file is picked by name.
        writeBook("bad.xlsx", true,
                new Object[][] {{"가", "가동"}}, new Object[][] {{1, "펌프", 1}},
                new Object[][] {{1, "P-01", 1}}, new Object[][] {{1, "점검"}});
        importOnly("bad.xlsx", "재시작");
    }

    @Test
    public void searchShowsMatchingNamesAndATapPicksTheShownFile() throws Exception {
        // Empty files are enough here because they are only listed, searched and checked, never
        // imported.
        assertTrue(new File(download, "a.xlsx").createNewFile());
        assertTrue(new File(download, "b.xlsx").createNewFile());
        AddXlsActivity activity = start();
        ListView list = activity.findViewById(R.id.xlsFileList);
        String first = text(list.getChildAt(0), R.id.xls_adapter_filename);
        String second = text(list.getChildAt(1), R.id.xls_adapter_filename);
        EditText search = activity.findViewById(R.id.search_File);

        // The first letter of the second row's name leaves one row, since a and b differ there,
        // and tapping position 0 checks that file.
        search.setText(second.substring(0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        tap(list, 0);
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the search is cleared, the check stays with the file picked while the list was
        // filtered, not with row 0 of the full list.
        assertEquals(R.drawable.filecheckbox_check, checkIcon(list, second));
        assertEquals(R.drawable.filecheckbox, checkIcon(list, first));
    }

    /** Starts the screen, picks the one file and imports it until the button reads label. */
    private static AddXlsActivity importOnly(String name, String label) throws Exception {
        AddXlsActivity activity = start();
        ListView list = activity.findViewById(R.id.xlsFileList);
        tap(list, position(list, name));
        Button update = activity.findViewById(R.id.xlsUpdate);
        update.performClick();
        waitForButton(update, label);
        return activity;
    }

    private static AddXlsActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddXlsActivity.class)
                .putExtra("isFirst", true);
        AddXlsActivity activity = Robolectric.buildActivity(AddXlsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int position(ListView list, String name) {
        // Reads the file name from child i, so the child index must equal the adapter position.
        // That holds while the list is unscrolled and shows every row, as it does with these few
        // files.
        for (int i = 0; i < list.getCount(); i++) {
            if (text(list.getChildAt(i), R.id.xls_adapter_filename).equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    private static void tap(ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int checkIcon(ListView list, String name) {
        ImageView check = list.getChildAt(position(list, name)).findViewById(R.id.xls_adapter_check);
        // Robolectric's shadow reports which resource the drawable was created from, so a row
        // compares as filecheckbox or filecheckbox_check.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForButton(Button button, String label) throws InterruptedException {
        // Runs up to 200 rounds of a 50 ms sleep plus a looper idle, about 10 s in all, before the
        // assertion reports the last text.
        for (int i = 0; i < 200 && !label.contentEquals(button.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(label, button.getText().toString());
    }

    /** Writes the four sheets (place, device name, device number, work type) into Download. */
    private File writeBook(String name, boolean encrypt, Object[][]... sheets) throws Exception {
        File file = new File(download, name);
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            // Titles are assigned by sheet order, so at most four sheets may be passed.
            String[] titles = {"장소", "설비명", "설비번호", "작업구분"};
            for (int s = 0; s < sheets.length; s++) {
                Sheet sheet = wb.createSheet(titles[s]);
                for (int r = 0; r < sheets[s].length; r++) {
                    if (sheets[s][r] == null) continue;    // an empty row
                    // Row index r is kept even after a skipped entry, which leaves a gap in the
                    // sheet.
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < sheets[s][r].length; c++) {
                        Object v = sheets[s][r][c];
                        // Integer values become numeric cells and all other values are cast to
                        // String, so a text id such as 가 lands as a text cell.
                        if (v instanceof Integer) row.createCell(c).setCellValue((Integer) v);
                        else row.createCell(c).setCellValue((String) v);
                    }
                }
            }
            if (!encrypt) {
                try (OutputStream out = new FileOutputStream(file)) {
                    wb.write(out);
                }
                return file;
            }
            try (POIFSFileSystem fs = new POIFSFileSystem()) {
                // Uses agile encryption with password 1234. The workbook goes through the
                // encryptor's stream into the POIFS container, and closing that stream before
                // writeFilesystem completes the encrypted package that the file then holds.
                Encryptor enc = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
                enc.confirmPassword("1234");
                try (OutputStream out = enc.getDataStream(fs)) {
                    wb.write(out);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    fs.writeFilesystem(out);
                }
            }
        }
        return file;
    }
}
