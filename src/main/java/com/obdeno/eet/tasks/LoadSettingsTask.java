/*
 * Reads a requested set of settings from the database on a background thread and returns them as a
 * key-to-value map. Every requested key is present in the returned map, with null for keys that
 * have no stored row.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadSettingsTask extends AsyncTask<Void, Void, Map<String, String>> {

    private Context context;
    private String[] settingsKeys;

    public LoadSettingsTask(Context context, String[] settingsKeys) {
        this.context = context;
        this.settingsKeys = settingsKeys;
    }

    @Override
    protected Map<String, String> doInBackground(Void... params) {
        try {
            // A HashMap is used because it accepts the null values added below.
            Map<String, String> result = new HashMap<>();
            List<Settings> settings = DbHelper.getInstance(context).getSettingsDao().getSettings(settingsKeys);

            if (settings != null) {
                for (Settings setting : settings) {
                    result.put(setting.getKey(), setting.getValue());
                }
            }

            // Example: keys {A, B} with only A stored give {A=value, B=null}, so callers can read
            // any requested key without a presence check.
            for (String settingsKey : settingsKeys) {
                if (!result.containsKey(settingsKey)) {
                    result.put(settingsKey, null);
                }
            }

            return result;
        } catch (Exception e) {
            AppLog.logError(e);
            // On any exception the whole map is null, not a map of null values.
            return null;
        }
    }

}
