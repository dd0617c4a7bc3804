/*
 * Robolectric tests of two services that pass a byte "service_operate" extra between them. Started
 * with no extra, the empty service goes into the foreground under notification id 2243 and starts
 * its companion with operation 0. Destroying the empty service ends the foreground. Started with
 * operation 1, it stays out of the foreground and passes 1 on. The companion goes into the
 * foreground under the same id, leaves it and stops itself, all within its start command.
 */
package com.milarix.launcher;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void foregroundServiceStartsInTheForegroundAndStops() {
        // create() and then startCommand(0, 1) run onCreate and onStartCommand with flags 0 and
        // start id 1, the order the system uses.
        ServiceController<LiveForegroundEmptyService> controller =
                Robolectric.buildService(LiveForegroundEmptyService.class).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertEquals(2243, service.getLastForegroundNotificationId());
        assertFalse(service.isForegroundStopped());
        // the companion hides the notification under the same id
        Application app = RuntimeEnvironment.getApplication();
        Intent companion = shadowOf(app).getNextStartedService();
        assertEquals(LiveForegroundService.class.getName(), companion.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from operation 0.
        assertEquals(0, companion.getByteExtra("service_operate", (byte) -1));

        // The same ShadowService is read again after onDestroy has run, so the later assert sees
        // the state after destruction.
        controller.destroy();
        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void operationOneLeavesTheForegroundAloneAndIsPassedOn() {
        Intent resume = new Intent().putExtra("service_operate", (byte) 1);
        ServiceController<LiveForegroundEmptyService> controller =
                Robolectric.buildService(LiveForegroundEmptyService.class, resume).create().startCommand(0, 1);
        // 0 is what the shadow reports when startForeground was never called.
        assertEquals(0, shadowOf(controller.get()).getLastForegroundNotificationId());
        Intent companion = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1, companion.getByteExtra("service_operate", (byte) -1));
    }

    @Test
    public void theCompanionEntersAndLeavesTheForegroundThenStops() {
        ServiceController<LiveForegroundService> controller =
                Robolectric.buildService(LiveForegroundService.class).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertEquals(2243, service.getLastForegroundNotificationId());
        // The foreground is already stopped and stopSelf has already been called before any
        // destroy, so both happened inside startCommand.
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }
}
