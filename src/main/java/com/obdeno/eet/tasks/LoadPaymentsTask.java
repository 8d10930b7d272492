/*
 * Loads all payments from the payment DAO on a background thread and returns them. If the query
 * throws anything, the error is logged and null is returned, which lets onPostExecute see that the
 * load failed.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Payment;

import java.util.List;

public class LoadPaymentsTask extends AsyncTask<Void, Void, List<Payment>> {

    private Context context;

    public LoadPaymentsTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<Payment> doInBackground(Void... voids) {

        List<Payment> payments;

        try {
            payments = DbHelper.getInstance(context).getPaymentDao().getPayments();
        } catch (Exception e) {
            AppLog.logError(e);
            payments = null;
        }

        return payments;
    }
}
