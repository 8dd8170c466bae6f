package kr.co.garletia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import apms.ApmsStore;
import app.storage.MessageDb;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtarel.sdk.service.DataSenderService;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.push.PushHost;
import kr.co.garletia.host.push.PushServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The upload service, started by SENDER.START, sends the queued visits when its alarm goes off; stopped, the session's end event, and it stops. */
@RunWith(RobolectricTestRunner.class)
public class PushUploadTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void theAlarmSendsAQueuedVisitToTheServer() {
        PushServer.Device device = PushHost.launchAndRegister(host);
        Application app = host.application();
        ContentValues visit = new ContentValues();
        visit.put("KEY", "main");
        visit.put("TIME", "20250105093000");
        MessageDb.getInstance(app).insert("TBL_VISIT", null, visit);

        app.sendBroadcast(new Intent("SENDER.START").setPackage(app.getPackageName()));
        host.settle();
        assertEquals(1, PushHost.runStartedServices());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && "APMS_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }

        PushHost.until("the visit at the server", () -> !device.visits.isEmpty());
        assertEquals("main", device.visits.get(0).get("vCode").getAsString());
        PushHost.until("the sent visit off the queue", () -> MessageDb.getInstance(app).countRows("TBL_VISIT") == 0);
    }

    @Test
    public void stoppingTheServiceUploadsTheSessionsEndEvent() {
        host.prepareDevice();
        host.push.trackable = "Y";
        PushServer.Device device = PushHost.launchAndRegister(host);
        Application app = host.application();
        // A started session, whose end event the upload service sends when it stops.
        ApmsStore.setConfigValue(app, "session_start_falg", "Y");
        app.sendBroadcast(new Intent("SENDER.START").setPackage(app.getPackageName()));
        host.settle();
        assertEquals(1, PushHost.runStartedServices());

        app.sendBroadcast(new Intent("SENDER.STOP").setPackage(app.getPackageName()));
        host.settle();
        assertEquals(1, PushHost.runStartedServices());

        PushHost.until("the event at the server", () -> !device.events.isEmpty());
        assertEquals("ssEnd", device.events.get(0).get("t").getAsString());
        // A clean device: no su in its directories.
        assertEquals("N", JsonParser.parseString(device.events.get(0).get("data").getAsString()).getAsJsonObject().get("jailBreak").getAsString());
        // The device's part of the event names the app's version and the OS's apart.
        JsonObject system = JsonParser.parseString(device.events.get(0).get("system").getAsString()).getAsJsonObject();
        assertEquals("4.2.7", system.get("appVer").getAsString());
        assertEquals("Android " + Build.VERSION.RELEASE, system.get("osVer").getAsString());
        PushHost.until("the service stopped", () -> !PushHost.running(DataSenderService.class.getName()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(alarm ->
            alarm.operation != null && "APMS_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())));
    }
}
