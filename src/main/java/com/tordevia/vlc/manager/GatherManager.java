package com.tordevia.vlc.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tordevia.vlc.receiver.BasicReceiver;
import com.tordevia.vlc.service.LocationService;
import com.tordevia.vlc.util.FusionCode;

/**
 * 位置采集: the task the page started (task id and url), the LocationService that gathers for it,
 * and the repeating alarm that BasicReceiver answers by starting the service again.
 */
public class GatherManager {
    private static final long GATHER_INTERVAL_MS = 60 * 1000;

    private static GatherManager instance;

    private final Context context;
    private String taskid;
    private String url;

    private GatherManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new GatherManager(context);
        }
        return instance;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sends the ALARM_LOCATION command to LocationService and keeps the repeating alarm.
     */
    public void startGatherService() {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(FusionCode.Action.ALARM_LOCATION);
        context.startService(intent);
        getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + GATHER_INTERVAL_MS, GATHER_INTERVAL_MS, getAlarmIntent());
    }

    public void stopGatherService() {
        context.stopService(new Intent(context, LocationService.class));
    }

    /**
     * 1 while a task (task id and url) is set, so its position is to be gathered; -1 when none is,
     * so the service stops and no alarm stays.
     */
    public int startTimeReminder() {
        if (TextUtils.isEmpty(taskid) || TextUtils.isEmpty(url)) {
            stopTimeReminder();
            return -1;
        }
        return 1;
    }

    /** Ends the task and cancels its alarm. */
    public void stopTimeReminder() {
        taskid = null;
        url = null;
        getAlarmManager().cancel(getAlarmIntent());
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(context, BasicReceiver.class);
        intent.setAction(FusionCode.Action.ALARM_LOCATION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
