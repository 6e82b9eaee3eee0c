/*
 * Handles broadcasts by action: for FusionCode.Action.ALARM_LOCATION it asks the GatherManager
 * instance, obtained with FusionField.mAppContext, to start its gather service, and any other
 * action is only logged.
 */
package com.tordevia.vlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tordevia.vlc.manager.GatherManager;
import com.tordevia.vlc.util.FusionCode;
import com.tordevia.vlc.util.FusionField;

public class BasicReceiver extends BroadcastReceiver
{
    private String TAG = BasicReceiver.class.getName();
    
    private Object syncObj = new Object();
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "Receive Action " + intent.getAction());
        
        // The lock belongs to this receiver instance, so it only serialises calls made on the same
        // object.
        synchronized (syncObj)
        {
            String action = intent.getAction();
            // A null or empty action skips all handling.
            if (!TextUtils.isEmpty(action))
            {
                if (action.equals(FusionCode.Action.ALARM_LOCATION))
                {
                    Log.i(TAG, "ALARM_LOCATION--");
                    GatherManager.getInstance(FusionField.mAppContext).startGatherService();
                    
                }
               
            }
        }
        
    }
}
