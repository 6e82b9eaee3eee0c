/*
 * Stores the application context in FusionField.mAppContext when the process starts, before any
 * activity is created.
 */
package com.tordevia.vlc;

import android.app.Application;

import com.tordevia.vlc.util.FusionField;

public class VlcApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FusionField.mAppContext = getApplicationContext();
	}
}
