/*
 * Binds to EetService while the activity is started, registers itself for both receipt and demo
 * receipt callbacks once connected, and removes those callbacks before unbinding in onStop. Each
 * callback first hides the progress dialog; error and verification outcomes then show a dialog
 * tagged with one of the dialog id constants, and a subclass such as PaymentCardActivity reacts to
 * the dialog buttons by switching on that id. Connection and non-critical error dialogs carry the
 * receipt id in a Bundle under RECEIPT_ID so a button handler can resend or open that receipt.
 * onSuccess and onDemoSuccess only hide the progress dialog and leave navigation to subclasses.
 */
package com.obdeno.eet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.SingleButtonDialog;
import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.service.EetService;

public abstract class EetServiceReceiptsActivity extends ToolbarActivity implements ServiceConnection, EetService.EetReceiptCallbacks, EetService.EetDemoReceiptCallbacks {

    /**
     * Key for the receipt id in dialog extras, also reused by PaymentCardActivity as an intent
     * extra key.
     */
    protected static final String RECEIPT_ID = "RECEIPT_ID";

    /**
     * Button handlers switch on these ids, so each value must stay distinct from the others.
     */
    protected static final int CONNECTION_ERROR_DIALOG_ID = 10;
    protected static final int CRITICAL_ERROR_DIALOG_ID = 11;
    protected static final int SERVER_ERROR_DIALOG_ID = 12;
    protected static final int APP_ERROR_DIALOG_ID = 13;
    protected static final int NON_CRITICAL_ERROR_DIALOG_ID = 22;
    protected static final int DEMO_ERROR_DIALOG_ID = 30;
    protected static final int VERIFICATION_OK_DIALOG_ID = 20;
    protected static final int VERIFICATION_ERROR_DIALOG_ID = 21;

    /**
     * Null until onServiceConnected runs and set back to null on disconnect; subclasses call it
     * directly.
     */
    protected EetService eetService;

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, EetService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later through
        // onServiceConnected, not during this call.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // onStop can run before the connection arrives, when eetService is still null.
        if (eetService != null) {
            // Callbacks are dropped before unbinding so the service stops reporting into an
            // activity that is no longer started.
            eetService.removeEetCallbacks();
            eetService.removeDemoEetCallbacks();
        }
        // Unbound even when no connection has arrived yet, so the binding made in onStart ends here.
        unbindService(this);

        super.onStop();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        eetService = null;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast holds only while EetService returns its own EetBinder from onBind.
        EetService.EetBinder binder = (EetService.EetBinder) iBinder;
        eetService = binder.getService();

        // The same instance handles both the regular and the demo callbacks.
        eetService.setEetReceiptCallbacks(this);
        eetService.setEetDemoReceiptCallbacks(this);
    }

    @Override
    public void onAppError(String errorMessage) {
        hideProgressDialog();

        // The detail part is appended only when errorMessage is non-null, e.g. "timeout" yields
        // the base text, a blank line, "Detail chyby:" and "timeout".
        showDialog(DoubleButtonDialog.newInstance(
                APP_ERROR_DIALOG_ID,
                "Chyba aplikace",
                "Účtenka nemůže být vystavena." + (errorMessage == null ? "" : String.format("\n\nDetail chyby:\n%1$s", errorMessage)),
                "Zkusit znovu",
                "Zrušit",
                true
        ));
    }

    @Override
    public void onConnectionError(String receiptId, String errorMessage) {
        hideProgressDialog();

        // The receipt id rides along so the retry button can resend it and the other button can
        // open it without FIK.
        Bundle bundle = new Bundle();
        bundle.putString(RECEIPT_ID, receiptId);

        showDialog(DoubleButtonDialog.newInstance(
                CONNECTION_ERROR_DIALOG_ID,
                "Problém s připojením",
                "Nepodařilo se spojit se serverem finanční správy. Co si přejete udělat?",
                "Zkusit znovu",
                "Vystavit účtenku bez FIK",
                true,
                bundle
        ));
    }

    @Override
    public void onCriticalError(String errorMessage) {
        hideProgressDialog();

        showDialog(DoubleButtonDialog.newInstance(
                CRITICAL_ERROR_DIALOG_ID,
                "Kritická chyba",
                "Účtenka nemůže být vystavena." + (errorMessage == null ? "" : String.format("\n\nDetail chyby:\n%1$s", errorMessage)),
                "Zkusit znovu",
                "Zrušit",
                true
        ));
    }

    @Override
    public void onServerError(String errorMessage) {
        hideProgressDialog();

        showDialog(DoubleButtonDialog.newInstance(
                SERVER_ERROR_DIALOG_ID,
                "Chyba serveru",
                "Účtenka nemůže být vystavena." + (errorMessage == null ? "" : String.format("\n\nDetail chyby:\n%1$s", errorMessage)),
                "Zkusit znovu",
                "Zrušit",
                true
        ));
    }

    @Override
    public void onNonCriticalError(String receiptId, String errorMessage) {
        hideProgressDialog();

        Bundle bundle = new Bundle();
        bundle.putString(RECEIPT_ID, receiptId);

        // The warning text is errorMessage as given; the bundle lets the OK handler open the
        // receipt.
        showDialog(SingleButtonDialog.newInstance(
                NON_CRITICAL_ERROR_DIALOG_ID,
                "Varování",
                errorMessage,
                "OK",
                true,
                bundle
        ));
    }

    @Override
    public void onSuccess(String receiptId) {
        hideProgressDialog();
    }

    @Override
    public void onDemoSuccess(FullReceipt receipt) {
        hideProgressDialog();
    }

    @Override
    public void onDemoError() {
        hideProgressDialog();

        // No bundle is attached, so a handler for this id gets no receipt id.
        showDialog(SingleButtonDialog.newInstance(
                DEMO_ERROR_DIALOG_ID,
                "Chyba aplikace",
                "Vytvoření účtenky se nezdařilo.",
                "OK",
                true
        ));
    }

    @Override
    public void onVerificationSuccess() {
        hideProgressDialog();

        showDialog(SingleButtonDialog.newInstance(
                VERIFICATION_OK_DIALOG_ID,
                "Informace",
                "Ověření odeslání tržby bylo úspěšné.",
                "OK",
                true
        ));
    }

    @Override
    public void onVerificationError(String errorMessage) {
        hideProgressDialog();

        // Unlike the error dialogs above, the detail uses a plain %s and the label "Chyba".
        showDialog(SingleButtonDialog.newInstance(
                VERIFICATION_ERROR_DIALOG_ID,
                "Informace",
                "Ověření odeslání tržby se nezdařilo." + (errorMessage == null ? "" : String.format("\n\nChyba:\n%s", errorMessage)),
                "OK",
                true
        ));
    }

}
