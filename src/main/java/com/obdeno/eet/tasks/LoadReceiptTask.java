package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.models.Receipt;
import com.obdeno.eet.models.ReceiptItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a FullReceipt for one receipt id on a background thread. It reads the receipt, its items
 * and its payments from three DAOs and wraps them together. Any failure in the three reads or in
 * the wrapping is logged and gives a null result.
 */
public class LoadReceiptTask extends AsyncTask<Void, Void, FullReceipt>{

    private Context context;
    private String receiptId;

    public LoadReceiptTask(Context context, String receiptId) {
        this.context = context;
        this.receiptId = receiptId;
    }

    @Override
    protected FullReceipt doInBackground(Void... voids) {

        FullReceipt fullReceipt;
        try {
            Receipt receipt = DbHelper.getInstance(context).getReceiptDao().getById(receiptId);
            List<ReceiptItem> receiptItems = DbHelper.getInstance(context).getReceiptItemDao().getReceiptItems(receiptId);
            List<Payment> payments = DbHelper.getInstance(context).getPaymentDao().getPayments(receiptId);

            // Both lists are copied into ArrayLists. If either DAO returns null, the copy throws,
            // so the whole task returns null.
            fullReceipt = new FullReceipt(receipt, new ArrayList<>(receiptItems), new ArrayList<>(payments));

        } catch (Exception e) {
            AppLog.logError(e);
            fullReceipt = null;
        }

        return fullReceipt;
    }
}
