package com.milalor.prer;

import static org.junit.Assert.assertEquals;

import com.milalor.prer.data.Constants;
import com.milalor.prer.data.DeviceData;
import com.milalor.prer.data.DeviceDataWithLocation;
import com.milalor.prer.data.TaskData;
import com.milalor.prer.db.DatabaseWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The save and status rules that enrolment and task completion rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseWorkerTest {

    private final DatabaseWorker db = DatabaseWorker.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        db.releaseInstance();
    }

    private List<Integer> sortedStatuses(long workId) {
        List<Integer> statuses = db.getTaskStatusList(workId);
        statuses.sort(null);
        return statuses;
    }

    @Test
    public void saveWorkRejectsEmptyInputAndRollsBackAFailedSave() {
        ArrayList<DeviceDataWithLocation> tasks = new ArrayList<>();
        tasks.add(new DeviceDataWithLocation("본사", new DeviceData(1, "변압기"), "T-1", 0));
        assertEquals(Constants.QUERY_ERROR_INVALID_ARGUMENT, db.saveWork("", tasks, Calendar.getInstance()));
        assertEquals(Constants.QUERY_ERROR_INVALID_ARGUMENT, db.saveWork("작업", new ArrayList<>(), Calendar.getInstance()));

        // the second task fails after the work row and the first task are written
        tasks.add(new DeviceDataWithLocation("본사", null, "T-1", 1));
        assertEquals(Constants.QUERY_ERROR_EXCEPTION, db.saveWork("작업", tasks, Calendar.getInstance()));
        assertEquals(0, db.getWorkList(false).getCount());
        assertEquals(0, db.getTaskStatusList(1).size());
    }

    @Test
    public void completingATaskWithoutANextOneRollsBackUnlessTheWorkEnds() {
        WorkFlowTest.saveWork("본사 변압기 T-1 점검", "변압기", "T-1");
        // the back task (order 2) taken as not last: no task 3 to make ready, so nothing changes
        assertEquals(-1, db.updateTaskStatus(new TaskData(2, 1, 2, "본사,변압기,T-1", true, false, 1), 3, 1));
        assertEquals(Arrays.asList(0, 1), sortedStatuses(1));

        // the front task, last of its list, with no back list: the work ends with it
        assertEquals(0, db.updateTaskStatus(new TaskData(1, 1, 1, "본사,변압기,T-1", true, true, 0), 3, 0));
        assertEquals(Arrays.asList(0, 3), sortedStatuses(1));
        assertEquals(1, db.getWorkList(true).getCount());
    }
}
