/*
 * Tests the task life cycle of LocationGatheringCordovaPlugin against a local HttpServer that
 * queues each body posted to /loc. startTask with a task id and that URL starts LocationService
 * with the ALARM_LOCATION action and schedules one alarm. The service then posts the last known
 * GPS position, the fired alarm starts the service again, and stopTask cancels the alarm and stops
 * the service. Alarms delivered with no task set must neither post a position nor leave an alarm
 * scheduled.
 */
package com.tordevia.vlc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tordevia.vlc.CordovaHost;
import com.tordevia.vlc.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationGatheringCordovaPluginTest {

    @Test
    public void startTaskSendsThePositionUntilStopTask() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        // Port 0 picks a free loopback port, which the URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/loc", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // -1 sends a response with no body, and closing the exchange ends the request so the
            // service's post completes.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            CordovaHost host = new CordovaHost();
            Application app = RuntimeEnvironment.getApplication();
            ShadowApplication shadowApp = shadowOf(app);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/loc";

            // an alarm with no task set (the process was killed while one ran) leaves no alarm behind
            deliverAlarm(app);
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            // With no task set, the delivered alarm stops LocationService instead of gathering.
            assertEquals(LocationService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

            // Without a URL argument, startTask answers the number -1 and starts no service.
            assertEquals("S01 n-1", host.result(host.exec("LocationGatheringCordovaPlugin", "startTask", "[\"t1\"]")));
            assertNull(shadowApp.getNextStartedService());

            host.exec("LocationGatheringCordovaPlugin", "startTask", "[\"t1\",\"" + url + "\"]");
            Intent command = shadowApp.getNextStartedService();
            assertEquals(LocationService.class.getName(), command.getComponent().getClassName());
            assertEquals("com.tordevia.vlc.action.ALARM_LOCATION", command.getAction());
            // Exactly one alarm is scheduled for the next gathering.
            assertEquals(1, alarms.getScheduledAlarms().size());

            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location position = new Location(LocationManager.GPS_PROVIDER);
            position.setLatitude(30.25);
            position.setLongitude(120.5);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
            // The service is run by hand with the start command the plug-in issued, since the
            // shadow application only records started services.
            Robolectric.buildService(LocationService.class, command).create().startCommand(0, 1);
            // The body is form-encoded: taskid, then the latitude and longitude set above; 30.25
            // and 120.5 print exactly as doubles.
            assertEquals("taskid=t1&latitude=30.25&longitude=120.5", received.poll(10, TimeUnit.SECONDS));

            // the alarm's broadcast reaches BasicReceiver, which starts the service again
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LocationService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

            host.exec("LocationGatheringCordovaPlugin", "stopTask", "[]");
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            assertEquals(LocationService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

            // an alarm already on its way after stopTask gathers nothing and sets no alarm again
            deliverAlarm(app);
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** The ALARM_LOCATION broadcast reaches BasicReceiver, and LocationService runs the command it starts. */
    private static void deliverAlarm(Application app) {
        app.sendBroadcast(new Intent("com.tordevia.vlc.action.ALARM_LOCATION"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent command = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationService.class, command).create().startCommand(0, 1);
    }
}
