/*
 * Lists receipts that can be cancelled and drives their cancellation through the inherited
 * eetService. On creation an empty list is shown, then LoadReceiptsToCancelTask fills it or, on a
 * null result, shows an error toast and closes the screen. The cancel button opens a confirmation
 * dialog carrying the receipt in its bundle, and only a positive answer stores it in
 * receiptToCancel and calls cancelReceipt. Results come back through the overridden callbacks and
 * dialog-button handlers, which either open ReceiptActivity, resend by id or retry with the stored
 * receipt.
 */
package com.obdeno.eet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdeno.eet.adapter.AnnulmentsAdapter;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.SingleButtonDialog;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.Receipt;
import com.obdeno.eet.tasks.LoadReceiptsToCancelTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AnnulmentsReceiptsActivity extends EetServiceReceiptsActivity implements DoubleButtonDialog.DoubleButtonDialogResult, SingleButtonDialog.SingleButtonDialogResult {

    /**
     * Request id for the confirmation dialog, matched in onPositiveButtonClicked; as a case label
     * in the same switch as the inherited error dialog ids, it must differ from all of them.
     */
    private static final int CANCEL_RECEIPT_DIALOG = 1;

    /**
     * Key shared by the confirmation dialog's bundle and the saved instance state.
     */
    private static final String RECEIPT = "RECEIPT";
    private LoadReceiptsToCancelTask loadReceiptsToCancelTask;

    private RecyclerView receiptsList;
    /**
     * Set only when the confirmation is accepted; error-dialog retries reuse it, which is why
     * onSaveInstanceState persists it.
     */
    private Receipt receiptToCancel;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Storno / Návrat");
        // The receipt being cancelled is kept across recreation, for a retry from its dialog.
        if (savedInstanceState != null) {
            receiptToCancel = savedInstanceState.getParcelable(RECEIPT);
        }
        receiptsList = (RecyclerView) findViewById(R.id.receipts_list);
        receiptsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Gives the RecyclerView an adapter before the asynchronous load finishes; it is replaced
        // when data arrives.
        setAdapter(new ArrayList<Receipt>());
        // The task reference is kept in a field so onDestroy can pass it to
        // Utils.destroyAsyncTask.
        loadList();
    }

    private void loadList() {
        loadReceiptsToCancelTask = new LoadReceiptsToCancelTask(this) {

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onCancelled() {
                // Both cancellation overloads hide the spinner, so a cancelled load never leaves
                // it visible.
                hideProgress();
            }

            @Override
            protected void onCancelled(List<Receipt> receiptList) {
                hideProgress();
            }

            @Override
            protected void onPostExecute(List<Receipt> receiptsToCancelList) {
                hideProgress();
                // Null means the load failed; an empty list is still shown as an empty screen.
                if (receiptsToCancelList != null) {
                    setAdapter(receiptsToCancelList);
                } else {
                    showToast(getString(R.string.error));
                    finish();
                }
            }
        };
        loadReceiptsToCancelTask.execute();
    }

    /**
     * Builds a new adapter with fresh callbacks on every call; it runs once with an empty list and
     * again with the loaded one.
     */
    private void setAdapter(List<Receipt> receiptToCancelList) {
        AnnulmentsAdapter adapter = new AnnulmentsAdapter(this, receiptToCancelList, new AnnulmentsAdapter.Callbacks() {
            @Override
            public void onReceiptClicked(Receipt receipt) {
                Intent intent = new Intent(AnnulmentsReceiptsActivity.this, ReceiptActivity.class);
                // A plain row tap opens the receipt without the IS_FROM_PAYMENT flag that
                // startReceiptActivity adds.
                intent.putExtra("RECEIPT_ID", receipt.getId());
                startActivity(intent);
            }

            @Override
            public void onReceiptLongClicked(Receipt receipt) {
            }

            @Override
            public void onReceiptCancelClicked(Receipt receipt) {
                // The receipt travels in the dialog's bundle, so the answer in
                // onPositiveButtonClicked receives the same receipt that was tapped.
                Bundle bundle = new Bundle();
                bundle.putParcelable(RECEIPT, receipt);
                // getToPay is wrapped in a BigDecimal before NumberHelper formats it into the
                // message.
                showDialog(DoubleButtonDialog.newInstance(CANCEL_RECEIPT_DIALOG, getString(R.string.confirmation),
                        String.format("Opravdu si přejete provést storno účtenky s částkou %s Kč", NumberHelper.formatNumber(new BigDecimal(receipt.getToPay()))), getString(R.string.yes),
                        getString(R.string.no), true, bundle));

            }
        });
        receiptsList.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_annulments;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when nothing was confirmed yet; onCreate then restores null.
        outState.putParcelable(RECEIPT, receiptToCancel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.destroyAsyncTask(loadReceiptsToCancelTask);
    }

    @Override
    public void onPositiveButtonClicked(int id, Bundle data) {
        // Dispatches by dialog id: confirmation starts cancellation, a connection error resends by
        // id, and the three other error ids retry cancellation.
        switch (id) {
            case CANCEL_RECEIPT_DIALOG:
                receiptToCancel = data.getParcelable(RECEIPT);
                cancelReceipt();
                break;
            case CONNECTION_ERROR_DIALOG_ID:
                showProgressDialog(getString(R.string.sending_receipt));
                // The connection-error bundle holds the id under RECEIPT_ID, so this resends that
                // receipt rather than cancelling again.
                eetService.resendReceipt(data.getString("RECEIPT_ID"));
                break;
            case CRITICAL_ERROR_DIALOG_ID:
            case SERVER_ERROR_DIALOG_ID:
            case APP_ERROR_DIALOG_ID:
                // Retries with the stored receiptToCancel, which depends on the field surviving
                // recreation.
                cancelReceipt();
                break;
        }
    }

    private void cancelReceipt() {
        showProgressDialog(getString(R.string.sending_receipt));
        // The outcome arrives later through onSuccess or one of the error callbacks.
        eetService.cancelReceipt(receiptToCancel);
    }

    @Override
    public void onNegativeButtonClicked(int id, Bundle data) {
        switch (id) {
            case CONNECTION_ERROR_DIALOG_ID:
                // Declining a resend still opens the receipt by its id.
                startReceiptActivity(data.getString("RECEIPT_ID"));
                break;
        }
    }

    @Override
    public void onSuccess(String bkp) {
        hideProgressDialog();
        // The returned bkp is used as the receipt id for the detail screen.
        startReceiptActivity(bkp);
    }

    private void startReceiptActivity(String bkp) {
        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.putExtra("RECEIPT_ID", bkp);
        // Marks the detail screen as opened after a cancellation result rather than from a list
        // tap.
        intent.putExtra("IS_FROM_PAYMENT", true);
        startActivity(intent);
    }

    /**
     * These overrides only delegate to the parent; replies to dialogs with the handled ids arrive
     * through the button callbacks.
     */
    @Override
    public void onAppError(String message) {
        super.onAppError(message);
    }

    @Override
    public void onConnectionError(String receiptBkp, String message) {
        super.onConnectionError(receiptBkp, message);
    }

    @Override
    public void onCriticalError(String message) {
        super.onCriticalError(message);
    }

    @Override
    public void onServerError(String message) {
        super.onServerError(message);
    }

    @Override
    public void onNonCriticalError(String receiptBkp, String message) {
        super.onNonCriticalError(receiptBkp, message);
    }

    @Override
    public void onVerificationSuccess() {
        super.onVerificationSuccess();
    }

    @Override
    public void onVerificationError(String message) {
        super.onVerificationError(message);
    }

    @Override
    public void onDialogButtonClicked(int id, Bundle data) {
        // Only the non-critical error dialog is handled; other ids are ignored.
        switch (id) {
            case NON_CRITICAL_ERROR_DIALOG_ID:
                startReceiptActivity(data.getString("RECEIPT_ID"));
                break;
        }
    }
}
