/*
 * Covers statistics reporting end to end. Reports go into two database tables, a periodic task
 * uploads them to the server and clears the rows, and a failed upload keeps them. The regular
 * update request is limited to once per period by a clock the test controls. rows() counts a
 * table's entries in the SDK database, and waitForRegularUpdate() polls the server's request log.
 */
package com.melrelix.livesdk.modules.stat;

import android.database.DatabaseUtils;

import com.melrelix.livesdk.SdkTestCase;
import com.melrelix.livesdk.commons.db.SdkDatabase;
import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.service.PeriodicTaskEvent;
import com.melrelix.livesdk.commons.system.SystemFacade;
import com.melrelix.livesdk.modules.stat.table.StatEventTable;
import com.melrelix.livesdk.modules.stat.table.StatLogTable;
import com.milarix.uiengine.EngineHost;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StatisticsTest extends SdkTestCase {

    @Test
    public void reportsAreRecordedUploadedCountedAndCleared() throws Exception {
        // Two identical action reports become two event rows, but they reach the server as a
        // single record with count 2, as asserted below.
        sdk().reportAction(0, "2005", "", 0, "");
        sdk().reportAction(0, "2005", "", 0, "");
        sdk().reportPackage("com.example.mail", 1, 2);
        assertEquals(2, rows(StatEventTable.NAME));
        assertEquals(1, rows(StatLogTable.NAME));

        EventCenter.getInstance().post(new PeriodicTaskEvent());

        List<JSONObject> received = server.getStatistics();
        assertEquals(2, received.size());
        assertEquals(2, received.get(0).getInt("count"));
        assertEquals("2005", received.get(0).getJSONObject("detail").getString("code"));
        assertEquals("com.example.mail", received.get(1).getJSONObject("detail").getString("packageName"));
        assertEquals(0, rows(StatEventTable.NAME) + rows(StatLogTable.NAME));
    }

    @Test
    public void whatFailedToUploadStaysForTheNextTime() throws Exception {
        sdk().reportResource("res-1", "com.example.notes", 3);
        server.stop();
        // With the server stopped, upload() returns false and the log row stays for the next
        // attempt.
        assertFalse(StatManager.getInstance().upload());
        assertEquals(1, rows(StatLogTable.NAME));
    }

    @Test
    public void theRegularUpdateRunsOncePerPeriod() throws Exception {
        Clock clock = new Clock();
        SystemFacade.setInstance(clock);
        sdk();
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        waitForRegularUpdate(1);
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        // After the first regular update, neither a repeat post at the same time nor one 23 hours
        // later may add a request. The sleep gives any extra request time to arrive before
        // counting.
        clock.now += 23 * 60 * 60 * 1000L;
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.getRequests(), "regular"));

        // One more hour makes 24 hours since the first update, and the next periodic task is
        // expected to send the second regular request.
        clock.now += 60 * 60 * 1000L;
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        waitForRegularUpdate(2);
    }

    private void waitForRegularUpdate(int count) {
        // Waits for readiness and at least count requests. The assertion after it then demands
        // exactly count, so an extra request fails the test.
        EngineHost.until("regular update " + count,
                () -> sdk().isReady() && Collections.frequency(server.getRequests(), "regular") >= count, () -> { });
        assertEquals(count, Collections.frequency(server.getRequests(), "regular"));
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(SdkDatabase.get(), table);
    }
}
