/*
 * Runs when an alarm intent starts the service, and does nothing on binding because onBind returns
 * null. For an ALARM_LOCATION action, the flag from GatherManager.startTimeReminder decides the
 * step: -1 stops the gather service, 1 reads a location through GetGps.statGps and hands it to
 * GetGps.getLocation, and any other value does nothing. Every path returns super.onStartCommand
 * with START_STICKY passed as the flags argument.
 */
package com.tordevia.vlc.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.tordevia.vlc.manager.GatherManager;
import com.tordevia.vlc.manager.GetGps;
import com.tordevia.vlc.util.FusionCode;

/**
 * <p>类名 LocationService.java
 *
 */
public class LocationService extends Service {

    private static final String TAG = LocationService.class.getSimpleName();
    private LocationManager lm;
    private Location location;
    private String bestProvider;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service, so it is returned early
        // before getAction would be called on it.
        if (intent == null){
            return super.onStartCommand(intent, START_STICKY, startId);
        }
        String actionString = intent.getAction();
        if (!FusionCode.Action.ALARM_LOCATION.equals(actionString)){
            return super.onStartCommand(intent, START_STICKY, startId);
        }
        int flag = GatherManager.getInstance(this).startTimeReminder();
        // Only -1 and 1 are handled; for example a flag of 0 falls through the switch with no
        // action.
        switch (flag){
            case -1:
                GatherManager.getInstance(this).stopGatherService();
                break;
            case 1:
                Location location =  GetGps.getInstance(this).statGps();
                GetGps.getInstance(this).getLocation(location);
                break;
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
