package com.obdeno.eet.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.models.Receipt;

import java.math.BigDecimal;

/**
 * Bound, in-process service that issues receipts and registers them with EET.
 */
public class EetService extends Service {

    /**
     * The running send of all unsent receipts, null when none runs.
     */
    public static Thread multipleReceiptsSendThread;

    private final IBinder binder = new EetBinder();

    private EetReceiptCallbacks eetReceiptCallbacks;
    private EetDemoReceiptCallbacks eetDemoReceiptCallbacks;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setEetReceiptCallbacks(EetReceiptCallbacks callbacks) {
        eetReceiptCallbacks = callbacks;
    }

    public void removeEetCallbacks() {
        eetReceiptCallbacks = null;
    }

    public void setEetDemoReceiptCallbacks(EetDemoReceiptCallbacks callbacks) {
        eetDemoReceiptCallbacks = callbacks;
    }

    public void removeDemoEetCallbacks() {
        eetDemoReceiptCallbacks = null;
    }

    public void createDemoReceipt(String saleId, BigDecimal sumWithVat, BigDecimal toPay, BigDecimal rounding, Payment payment) {
        throw new UnsupportedOperationException("EetService.createDemoReceipt: issue 5");
    }

    public void resendReceipt(String receiptId) {
        throw new UnsupportedOperationException("EetService.resendReceipt: issue 5");
    }

    public void cancelReceipt(Receipt receipt) {
        throw new UnsupportedOperationException("EetService.cancelReceipt: issue 5");
    }

    public void sendUnsentReceipts() {
        throw new UnsupportedOperationException("EetService.sendUnsentReceipts: issue 5");
    }

    public class EetBinder extends Binder {
        public EetService getService() {
            return EetService.this;
        }
    }

    public interface EetReceiptCallbacks {
        void onSuccess(String receiptId);

        void onNonCriticalError(String receiptId, String errorMessage);

        void onConnectionError(String receiptId, String errorMessage);

        void onServerError(String errorMessage);

        void onCriticalError(String errorMessage);

        void onAppError(String errorMessage);

        void onVerificationSuccess();

        void onVerificationError(String errorMessage);
    }

    public interface EetDemoReceiptCallbacks {
        void onDemoSuccess(FullReceipt receipt);

        void onDemoError();
    }
}
