/*
 * Initializes the Preferences singleton with the application context at startup; failures are
 * logged through AppLog and startup continues.
 */
package com.obdeno.eet;

import android.app.Application;

import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.preferences.Preferences;

public class EetApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Preferences.INSTANCE.init(getApplicationContext());
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

}
