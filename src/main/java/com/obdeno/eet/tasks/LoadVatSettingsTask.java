/*
 * Loads all VAT rates and the VAT-payer flag on a background thread and returns them together.
 * Rates are indexed by their type; if two rates share a type, the later one in the DAO's list
 * replaces the earlier. Any exception is logged and the task returns null.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Vat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadVatSettingsTask extends AsyncTask<Void, Void, LoadVatSettingsTask.LoadVatSettingsTaskResult> {

    private Context context;

    public LoadVatSettingsTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadVatSettingsTaskResult doInBackground(Void... params) {
        try {
            LoadVatSettingsTaskResult result = new LoadVatSettingsTaskResult();
            // Keyed by Vat.getType so callers can look up a rate directly by its type.
            Map<Integer, Vat> vatMap = new HashMap<>();

            List<Vat> vats = DbHelper.getInstance(context).getVatDao().getAll();

            for (Vat vat : vats) {
                vatMap.put(vat.getType(), vat);
            }

            result.vatMap = vatMap;

            result.isVatPayer = DbHelper.getInstance(context).getSettingsDao().getSettingBoolean("IS_VAT_PAYER");

            return result;
        } catch (Exception e) {
            AppLog.logError(e);
            return null;
        }
    }

    public static class LoadVatSettingsTaskResult {
        public Map<Integer, Vat> vatMap;
        /**
         * A primitive, so it reads false until doInBackground sets it.
         */
        public boolean isVatPayer;
    }

}
