/*
 * Exercises four utilities through their public calls: a Timer whose listener runs on its own
 * threads, a SyncReqService that pairs one thread's request with another thread's answer or times
 * it out, a FileReloadBean that reloads only files whose modification time changed, and an
 * AlarmToggle that logs only changes of state.
 */
package com.u2.util;

import com.u2.PrintLogService;
import com.u2.util.alarm.AlarmToggle;
import com.u2.util.reload.FileReloadBean;
import com.u2.util.reload.FileReloadable;
import com.u2.util.syncservice.SyncReqService;
import com.u2.util.syncservice.SyncTimeOutException;
import com.u2.util.timer.Timer;
import com.u2.util.timer.TimerInfo;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UtilTest {

    @Test
    public void timerTimeoutFiresOnceIntervalRepeatsRemovedNeverFires() throws Exception {
        // The listener runs while the test thread sleeps, so it is called from another thread; a
        // copy-on-write list keeps the adds visible to the checks after close.
        final List<String> fired = new CopyOnWriteArrayList<>();
        Timer timer = new Timer();
        timer.setTimerListener((TimerInfo.TimerType type, int id, Object param) -> {
            fired.add(type + ":" + param);
            if (param.equals("stopped")) timer.removeInterval(id);
            if (param.equals("failing") && Collections.frequency(fired, "INTERVAL:failing") == 1) {
                throw new IllegalStateException("a listener failure stops no timer");
            }
        });
        try {
            timer.setTimeout(1, "once");
            int removed = timer.setTimeout(1, "removed");
            timer.setInterval(1, "tick");
            timer.setInterval(1, "stopped");
            timer.setInterval(0, "failing");
            timer.removeTimeout(removed);
            Thread.sleep(3500);
        } finally {
            // Closing in finally ends the timer's threads even if scheduling fails.
            timer.close();
        }
        int ticks = 0;
        int once = 0;
        int stopped = 0;
        for (String f : fired) {
            if (f.equals("INTERVAL:tick")) ticks++;
            if (f.equals("INTERVAL:stopped")) stopped++;
            if (f.equals("TIMEOUT:once")) once++;
        }
        assertEquals(1, once);
        assertEquals(1, stopped);
        assertTrue("interval fired " + ticks + " times", ticks >= 2);
        assertTrue(Collections.frequency(fired, "INTERVAL:failing") >= 2);
        assertTrue(!fired.contains("TIMEOUT:removed"));
    }

    @Test
    public void syncRequestAnsweredByAnotherThreadOrTimedOut() throws Exception {
        final SyncReqService service = new SyncReqService();
        service.setMaxSyncReq(10);
        service.setMinTimeOut(100);
        service.setMaxTimeOut(5000);
        service.setMonitorWaitTime(50);
        service.start();

        // The request is registered before the answering thread starts, so the response sent after
        // 200 ms has a pending entry to match; 3000 lies inside the 100 to 5000 bounds set above.
        service.SyncReq("answered", "request", 3000);
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            service.SyncReqResponse("answered", "response");
        }).start();
        assertEquals("response", service.WaitResp("answered"));

        // Nobody answers this one, so after about 200 ms the wait must end in
        // SyncTimeOutException.
        service.SyncReq("unanswered", "request", 200);
        try {
            service.WaitResp("unanswered");
            fail("no answer, so the wait must time out");
        } catch (SyncTimeOutException expected) {
        }
    }

    @Test
    public void touchedFileIsReloadedAndUntouchedIsNot() throws Exception {
        File touched = File.createTempFile("reload", ".cfg");
        File untouched = File.createTempFile("reload", ".cfg");
        touched.deleteOnExit();
        untouched.deleteOnExit();
        final List<String> reloaded = new ArrayList<>();
        // Each reload call appends its argument, so the list records which files were reloaded.
        FileReloadable bean = reloaded::add;
        Map<String, FileReloadable> beans = new HashMap<>();
        beans.put(touched.getPath(), bean);
        beans.put(untouched.getPath(), bean);
        FileReloadBean reload = new FileReloadBean();
        reload.setLogService(new PrintLogService());
        reload.setReloadableBeanList(beans);
        reload.checkForReload();
        // Moving the time 5 seconds ahead makes the change visible even where the file system
        // stores times coarsely.
        assertTrue(touched.setLastModified(System.currentTimeMillis() + 5000));
        reload.checkForReload();
        assertEquals(1, reloaded.size());
        assertEquals(touched.getPath(), reloaded.get(0));
    }

    @Test
    public void alarmLoggedOncePerChangeOfState() {
        PrintLogService log = new PrintLogService();
        AlarmToggle toggle = new AlarmToggle();
        toggle.setLogService(log);
        // Closing an alarm that was never open logs nothing: close (none), open "down", repeated
        // open (none), close "recovered", repeated close (none), open "down again" gives the three
        // entries checked below.
        toggle.closeAlarm("link", "agent", "recovered");
        toggle.openAlarm("link", "agent", "down");
        toggle.openAlarm("link", "agent", "down");
        toggle.closeAlarm("link", "agent", "recovered");
        toggle.closeAlarm("link", "agent", "recovered");
        toggle.openAlarm("link", "agent", "down again");
        assertEquals(3, log.alarms.size());
        assertEquals("[down, recovered, down again]", log.alarms.toString());
    }
}
