/*
 * Checks the periodic message check in three ways: the alarm Main2Activity schedules, the
 * connectivity broadcast, and a call made while the server is closed. Each test signs in with
 * MOBILE, whose data yields two messages, one for KEY1 and one for KEY2. Posted notifications are
 * counted through Robolectric's NotificationManager shadow.
 */
package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class AlarmReceiverTest extends ServerTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void awaitNotifications(int count) throws InterruptedException {
        // Polls with await, which idles the main looper between checks, instead of counting once.
        await(() -> shadowOf(notifications()).size() == count);
    }

    @Test
    public void mainScreensAlarmPostsOneNotificationPerMessageThatOpensItsSubscription() throws Exception {
        signedIn();
        Robolectric.buildActivity(Main2Activity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 7200000 ms is a two-hour repeat (7,200,000 / 3,600,000 = 2).
        assertEquals(7200000L, alarm.getIntervalMs());
        // Fires the alarm's PendingIntent by hand, as the alarm manager would when it goes off.
        alarm.operation.send();
        awaitNotifications(2);

        Notification first = shadowOf(notifications()).getNotification(0);
        assertEquals("قبض جدید", shadowOf(first).getContentTitle().toString());
        assertEquals("قبض آبان ماه شما صادر شد, مهلت پرداخت 1405/09/05", shadowOf(first).getContentText().toString());
        // The tap intent carries the subscription its message is about, so Main2Activity can open
        // on it.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(KEY1, tap.getStringExtra("KeyNo"));
        assertEquals(KEY2, shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getStringExtra("KeyNo"));

        Robolectric.buildActivity(Main2Activity.class, tap).setup();
        assertEquals(KEY1, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectivityChangeReachesTheReceiverOnlyWithAConnection() throws Exception {
        signedIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Absence cannot be awaited, so a fixed wait and one idle give a wrongly delivered
        // broadcast time to post before zero is checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());

        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitNotifications(2);
    }

    @Test
    public void aMessageCheckThatCannotReachTheServerShowsTheConnectionError() throws Exception {
        signedIn();
        server.close();
        new AlarmReceiver().onReceive(app, new Intent());
        // String.valueOf turns a null latest toast into the text null, so startsWith does not
        // throw before any toast exists.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("خطا با کد4"));
    }
}
