/*
 * Takes a card payment for one sale: it loads the sale total, enables the finish button once
 * EetService is connected, and sends the whole total as a card payment with zero change through
 * createDemoReceipt. A success opens ReceiptActivity, either with a receipt id or with the
 * returned FullReceipt. Error dialogs from the base class are answered here by id: retry rebuilds
 * or resends the receipt, the connection error alternative opens the receipt without FIK, and
 * verification dialogs close the screen. The error and verification callbacks are overridden only
 * to call the base class.
 */
package com.obdeno.eet;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.SingleButtonDialog;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.tasks.LoadSaleItemsTask;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PaymentCardActivity extends EetServiceReceiptsActivity implements DoubleButtonDialog.DoubleButtonDialogResult, SingleButtonDialog.SingleButtonDialogResult {

    /**
     * Same value as PaymentActivity.SALE_ID, so the key set by PaymentActivity is read correctly
     * here.
     */
    public static final String SALE_ID = "SALE_ID";

    private LoadSaleItemsTask loadSaleItemsTask;
    private String saleId;
    private TextView finishPaymentButton;
    private TextView cancelPaymentButton;
    /**
     * Null until the load task finishes; createReceipt does nothing while it is null.
     */
    private BigDecimal toPay;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_payment_card;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Platba kartou");

        if (savedInstanceState != null && savedInstanceState.containsKey(SALE_ID)) {
            saleId = savedInstanceState.getString(SALE_ID);
        } else {
            saleId = getIntent().getStringExtra(SALE_ID);
        }

        finishPaymentButton = (TextView) findViewById(R.id.finishPayment);
        cancelPaymentButton = (TextView) findViewById(R.id.cancelPayment);
        // Cancel behaves exactly like the back button.
        cancelPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadSaleItemsTask = new LoadSaleItemsTask(this, saleId) {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onCancelled() {
                hideProgress();
            }

            @Override
            protected void onCancelled(LoadSaleItemsTaskResult loadSaleItemsTaskResult) {
                hideProgress();
            }

            @Override
            protected void onPostExecute(LoadSaleItemsTaskResult loadSaleItemsTaskResult) {
                hideProgress();
                // The loaded sale sum is kept rounded half up to two decimals, e.g. 99.995 becomes
                // 100.00.
                toPay = loadSaleItemsTaskResult.saleSum.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        };
        loadSaleItemsTask.execute();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Utils.destroyAsyncTask(loadSaleItemsTask);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (saleId != null) {
            outState.putString(SALE_ID, saleId);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // The finish listener is attached only after connecting, so clicks before that do nothing
        // and eetService is set when createReceipt first runs.
        finishPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReceipt();
            }
        });
    }

    private void createReceipt() {
        // Nothing is sent before the total has loaded.
        if (toPay == null) {
            return;
        }
        try {
            showProgressDialog(getString(R.string.sending_receipt));

            // Both amount strings are the plain two-decimal total, e.g. "150.00", and the last
            // argument is zero as "0.00".
            Payment payment = new Payment(DbHelper.getInstance(this).getPaymentTypeDao().getCardPaymentType(), toPay.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), toPay.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), new BigDecimal(0).setScale(2, RoundingMode.HALF_UP).toPlainString());
            // The full total is passed twice with zero as the last amount; the outcome comes back
            // through onDemoSuccess or onDemoError.
            eetService.createDemoReceipt(saleId, toPay, toPay, new BigDecimal(0), payment);
        } catch (Exception ex) {
            AppLog.logError(ex);
        }
    }

    /* CALLBACK FUNCTIONS */
    @Override
    public void onSuccess(String receiptId) {
        super.onSuccess(receiptId);

        // Regular receipts are opened by id, since only the id is reported.
        startReceiptActivity(receiptId);
    }

    @Override
    public void onDemoSuccess(FullReceipt receipt) {
        super.onDemoSuccess(receipt);

        // The demo flow sends the whole receipt object in the intent under "RECEIPT" rather than
        // an id.
        startReceiptActivity(receipt);
    }

    private void startReceiptActivity(String receiptId) {
        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.putExtra(RECEIPT_ID, receiptId);
        // Both launch paths set IS_FROM_PAYMENT to true.
        intent.putExtra("IS_FROM_PAYMENT", true);
        startActivity(intent);
    }

    private void startReceiptActivity(FullReceipt receipt) {
        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.putExtra("RECEIPT", receipt);
        intent.putExtra("IS_FROM_PAYMENT", true);
        startActivity(intent);
    }

    @Override
    public void onConnectionError(String receiptId, String errorMessage) {
        super.onConnectionError(receiptId, errorMessage);
    }

    @Override
    public void onCriticalError(String errorMessage) {
        super.onCriticalError(errorMessage);
    }

    @Override
    public void onServerError(String errorMessage) {
        super.onServerError(errorMessage);
    }

    @Override
    public void onNonCriticalError(String receiptId, String errorMessage) {
        super.onNonCriticalError(receiptId, errorMessage);
    }

    @Override
    public void onVerificationSuccess() {
        super.onVerificationSuccess();
    }

    @Override
    public void onVerificationError(String errorMessage) {
        super.onVerificationError(errorMessage);
    }

    @Override
    public void onAppError(String errorMessage) {
        super.onAppError(errorMessage);
    }

    /* BUTTON CALLBACKS */
    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle extras) {
        // Connection errors resend the stored receipt by id; critical, server and app errors
        // rebuild the receipt from scratch through createReceipt; other ids are ignored.
        switch (dialogId) {
            case CONNECTION_ERROR_DIALOG_ID:
                showProgressDialog(getString(R.string.sending_receipt));
                // extras is the bundle attached in the base onConnectionError, holding the receipt
                // id.
                String receiptId = extras.getString(RECEIPT_ID);
                eetService.resendReceipt(receiptId);
                break;
            case CRITICAL_ERROR_DIALOG_ID:
            case SERVER_ERROR_DIALOG_ID:
            case APP_ERROR_DIALOG_ID:
                createReceipt();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle extras) {
        String receiptId;

        // Only the connection error dialog has a second action here: opening the receipt as it is,
        // without FIK.
        switch (dialogId) {
            case CONNECTION_ERROR_DIALOG_ID:
                receiptId = extras.getString(RECEIPT_ID);
                startReceiptActivity(receiptId);

                break;
        }
    }

    @Override
    public void onDialogButtonClicked(int dialogId, Bundle extras) {
        String receiptId;

        // A non-critical warning still opens the receipt; both verification dialogs leave the
        // screen, and DEMO_ERROR_DIALOG_ID falls through to no action.
        switch (dialogId) {
            case NON_CRITICAL_ERROR_DIALOG_ID:
                receiptId = extras.getString(RECEIPT_ID);
                startReceiptActivity(receiptId);
                break;
            case VERIFICATION_OK_DIALOG_ID:
            case VERIFICATION_ERROR_DIALOG_ID:
                // onBackPressed here only calls super, so this has the same effect as pressing
                // back.
                super.onBackPressed();
                break;
        }
    }

}
