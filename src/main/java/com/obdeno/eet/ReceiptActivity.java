/*
 * Shows a fiscal receipt on screen and builds a matching copy of it in a separate print layout.
 * The receipt comes either as a parcel in the intent or saved state, or is loaded by
 * LoadReceiptTask from its id. Either path ends in renderReceipt, whose helpers append every row,
 * sum and separator twice: once to the on-screen holder and once to the print holder. The activity
 * binds to PrintService on each resume, unbinds on pause, and receives print completion or failure
 * through its callbacks. When opened after a payment, back and up navigation ask for confirmation
 * and then restart MainActivity in a fresh task.
 */
package com.obdeno.eet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdeno.eet.dialog.DemoDialog;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.event.DialogMessageEvent;
import com.obdeno.eet.helpers.DateHelper;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.models.Receipt;
import com.obdeno.eet.models.ReceiptItem;
import com.obdeno.eet.models.Vat;
import com.obdeno.eet.service.PrintService;
import com.obdeno.eet.tasks.LoadReceiptTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReceiptActivity extends ToolbarActivity implements ServiceConnection,
        DoubleButtonDialog.DoubleButtonDialogResult, DemoDialog.DemoDialogResult, PrintService.Callbacks {
    /**
     * Keys shared by the launching intent extras and the saved-state bundle, so both restore paths
     * read the same names.
     */
    public static final String RECEIPT_ID = "RECEIPT_ID";
    public static final String RECEIPT = "RECEIPT";
    public static final String IS_FROM_PAYMENT = "IS_FROM_PAYMENT";

    /**
     * Request code passed to DoubleButtonDialog so onPositiveButtonClicked can tell this
     * confirmation apart from other dialogs.
     */
    private static final int CONFIRM_RETURN_TO_MAIN_SCREEN_DIALOG = 1;

    /**
     * Only used when no parcelled receipt was supplied; it is the id LoadReceiptTask loads from.
     */
    private String receiptId;
    private LoadReceiptTask loadReceiptTask;
    private LinearLayout receiptRowsHolder;
    private TextView printButton;
    private ImageView receiptLogoView;
    private TextView receiptHeaderView;
    /**
     * The print-side holder receives a mirror of every row added to receiptRowsHolder, inflated
     * from the print variants of the row layouts.
     */
    private LinearLayout receiptPrintRowsHolder;
    private TextView receiptPrintHeader;
    private ImageView receiptPrintImageView;
    /**
     * True when the activity was opened after a payment; it switches back and up handling to the
     * confirmation dialog and makes a finished print return to MainActivity.
     */
    private boolean isFromPayment = false;
    /**
     * Set only from the intent or saved state; the task's loaded result is never stored here, so a
     * recreated activity reloads by id.
     */
    private FullReceipt fullReceipt;
    /**
     * Holds the bound service between onServiceConnected and onServiceDisconnected, and is null
     * otherwise.
     */
    private PrintService printService;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_receipt;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.receipt));

        // onSaveInstanceState always writes IS_FROM_PAYMENT, so its presence marks a real saved
        // state. If both an id and a parcel were saved, the id wins and the receipt is loaded
        // again.
        if (savedInstanceState != null && savedInstanceState.containsKey(IS_FROM_PAYMENT)) {
            isFromPayment = savedInstanceState.getBoolean(IS_FROM_PAYMENT);
            if (savedInstanceState.containsKey(RECEIPT_ID))
                receiptId = savedInstanceState.getString(RECEIPT_ID);
            else if (savedInstanceState.containsKey(RECEIPT))
                fullReceipt = savedInstanceState.getParcelable(RECEIPT);
        } else {
            // Fresh launch: either extra may be absent, leaving that field null.
            isFromPayment = getIntent().getBooleanExtra(IS_FROM_PAYMENT, false);
            receiptId = getIntent().getStringExtra(RECEIPT_ID);
            fullReceipt = getIntent().getParcelableExtra(RECEIPT);
        }

        receiptRowsHolder = (LinearLayout) findViewById(R.id.receiptRowsHolder);
        printButton = (TextView) findViewById(R.id.print);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The print button opens the demo dialog with code 111. Its button result arrives
                // in onDialogButtonClicked, which returns to MainActivity.
                showDialog(DemoDialog.newInstance(111, true, getString(R.string.demo_dialog_title_sale)));
            }
        });
        receiptLogoView = (ImageView) findViewById(R.id.receiptImage);
        receiptHeaderView = (TextView) findViewById(R.id.receiptHeader);

        receiptPrintRowsHolder = (LinearLayout) findViewById(R.id.receiptPrintRowsHolder);
        receiptPrintHeader = (TextView) findViewById(R.id.receiptPrintHeader);
        receiptPrintImageView = (ImageView) findViewById(R.id.receiptPrintImage);

        // Without a parcelled receipt, the receipt is fetched asynchronously from receiptId, with
        // progress shown from onPreExecute until completion or either cancellation overload.
        if (fullReceipt == null) {
            loadReceiptTask = new LoadReceiptTask(this, receiptId) {
                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected void onCancelled() {
                    hideProgress();
                }

                @Override
                protected void onCancelled(FullReceipt result) {
                    hideProgress();
                }

                @Override
                protected void onPostExecute(FullReceipt result) {
                    hideProgress();
                    // The loaded result is rendered directly and assumed non-null.
                    renderReceipt(result.getReceipt(), result.getReceiptItems(), result.getPayments());
                }
            };
            loadReceiptTask.execute();
        } else
            renderReceipt(fullReceipt.getReceipt(), fullReceipt.getReceiptItems(), fullReceipt.getPayments());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent i = new Intent(this, PrintService.class);
        bindService(i, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbound even before a connection arrived, so each onResume's binding ends here.
        unbindService(this);
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
     * height. The background, or white when there is none, is drawn beneath the view's own
     * content.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Builds both receipt copies from the model. The whole body runs inside one try block, so an
     * exception is only logged and the rows appended before it stay on screen.
     */
    private void renderReceipt(Receipt receipt, List<ReceiptItem> receiptItems, List<Payment> payments) {
        try {
            // The grand total comes from the receipt itself, while the amount without VAT is
            // summed from the item rows below.
            BigDecimal sumWithVat = new BigDecimal(receipt.getSumWithVat());
            BigDecimal sumWithoutVat = new BigDecimal(0);
            // VAT totals are keyed by the rate's display text, so items whose rates display alike
            // share one line. HashMap iteration leaves the order of those lines unspecified.
            Map<String, BigDecimal> vatAmounts = new HashMap<>();

            receiptPrintHeader.setText(receipt.getHeader());
            receiptHeaderView.setText(receipt.getHeader());

            if (receipt.getLogo() == null) {
                receiptLogoView.setVisibility(View.GONE);
                receiptPrintImageView.setVisibility(View.GONE);
            } else {
                receiptLogoView.setVisibility(View.VISIBLE);
                receiptPrintImageView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(receipt.getLogo().getFile(this))
                        .into(receiptLogoView);
                        // The same logo file is loaded a second time into the print copy's image
                        // view.
                        Glide.with(this)
                        .load(receipt.getLogo().getFile(this))
                        .into(receiptPrintImageView);
            }


            // Without VAT, the VAT column headers are hidden in both copies, matching the hidden
            // per-row rate views in getProductRowView.
            if (!receipt.hasVat()) {
                findViewById(R.id.vatHeader).setVisibility(View.GONE);
                findViewById(R.id.vatHeaderPrint).setVisibility(View.GONE);
            }

            for (ReceiptItem receiptItem : receiptItems) {
                BigDecimal rowSumWithVat = new BigDecimal(receiptItem.getPriceWithVat());
                if (receipt.hasVat()) {
                    BigDecimal rowVatAmount = new BigDecimal(receiptItem.getVatAmount());
                    BigDecimal rowVatBase = new BigDecimal(receiptItem.getPriceWithoutVat());
                    sumWithoutVat = sumWithoutVat.add(rowVatBase);

                    // Accumulates VAT per displayed rate. For example, two items whose rate shows
                    // as the same key with VAT amounts 2.10 and 4.20 leave a single entry of 6.30
                    // for that key.
                    if (vatAmounts.containsKey(Vat.getVatDisplayValue(receiptItem.getVatRate())))
                        vatAmounts.put(Vat.getVatDisplayValue(receiptItem.getVatRate()), vatAmounts.get(Vat.getVatDisplayValue(receiptItem.getVatRate())).add(rowVatAmount));
                    else
                        vatAmounts.put(Vat.getVatDisplayValue(receiptItem.getVatRate()), rowVatAmount);
                }

                // Each item yields two independently inflated views, one per holder, because a
                // view can have only one parent.
                receiptRowsHolder.addView(getProductRowView(receipt, receiptItem, rowSumWithVat, R.layout.receipt_product_row, receiptRowsHolder));
                receiptPrintRowsHolder.addView(getProductRowView(receipt, receiptItem, rowSumWithVat, R.layout.receipt_print_product_row, receiptPrintRowsHolder));
            }

            renderSectionSeparator();

            // With VAT the summary shows the base, one line per rate, a separator and the total
            // with VAT; otherwise only a plain total.
            if (receipt.hasVat()) {
                renderSumView(getString(R.string.total_without_vat), sumWithoutVat, "Kč");
                for (Map.Entry<String, BigDecimal> vatAmount : vatAmounts.entrySet())
                    renderSumView(String.format("DPH %s", vatAmount.getKey()), vatAmount.getValue(), "Kč");
                renderSectionSeparator();
                renderSumView(getString(R.string.total_with_vat), sumWithVat, "Kč");
            } else {
                renderSumView(getString(R.string.total), sumWithVat, "Kč");
            }

            // Rounding is listed only when it is non-zero at two decimals; for example 0.004
            // becomes 0.00 and is hidden, while -0.40 is shown. Both sides are set to scale 2
            // because BigDecimal.equals also compares scale.
            if (!new BigDecimal(receipt.getRounding()).setScale(2, RoundingMode.HALF_UP).equals(new BigDecimal(0).setScale(2, RoundingMode.HALF_UP)))
                renderSumView(getString(R.string.rounding), new BigDecimal(receipt.getRounding()), "Kč");
            renderSumView(getString(R.string.to_pay), new BigDecimal(receipt.getToPay()), "Kč");

            // Paid amounts are grouped by payment type name, while change to return is summed
            // across all payments regardless of type.
            Map<String, BigDecimal> paymentAmounts = new HashMap<>();
            BigDecimal returned = new BigDecimal(0);
            for (Payment payment : payments) {
                String key = payment.getPaymentType().getName();
                if (paymentAmounts.containsKey(key))
                    paymentAmounts.put(key, paymentAmounts.get(key).add(new BigDecimal(payment.getPaid())));
                else
                    paymentAmounts.put(key, new BigDecimal(payment.getPaid()));
                returned = returned.add(new BigDecimal(payment.getToReturn()));
            }

            renderSectionSeparator();

            for (Map.Entry<String, BigDecimal> paymentAmount : paymentAmounts.entrySet())
                renderSumView(paymentAmount.getKey(), paymentAmount.getValue(), "Kč");
            // The return line is suppressed by the same two-decimal zero test as rounding.
            if (!returned.setScale(2, RoundingMode.HALF_UP).equals(new BigDecimal(0).setScale(2, RoundingMode.HALF_UP)))
                renderSumView(getString(R.string.to_return), returned, "Kč");


            // A regime value of "0" selects the normal-mode wording and the FIK line. Any other
            // value gives the simplified-mode wording and always the PKP line.
            boolean beznyRezim = receipt.getEetReceipt().getRezim().equals("0");

            renderSectionSeparator();
            // The stored sale date is parsed as ISO 8601 and reprinted in day.month.year form with
            // seconds.
            renderRow(String.format("Datum a čas: %s", DateHelper.formatDate(DateHelper.parseDateIso8601(receipt.getEetReceipt().getDat_trzby()), "dd.MM.yyyy HH:mm:ss")));
            renderRow(String.format("DIČ poplatníka: %s", receipt.getEetReceipt().getDic_popl()));
            if (!TextUtils.isEmpty(receipt.getEetReceipt().getDic_poverujiciho()))
                renderRow(String.format("DIČ pověřujícího popl.: %s", receipt.getEetReceipt().getDic_poverujiciho()));
            renderRow(String.format("Označení provozovny: %s", receipt.getEetReceipt().getId_provoz()));
            renderRow(String.format("Označení pokl. zařízení: %s", receipt.getEetReceipt().getId_pokl()));
            renderRow(String.format("Číslo účtenky: %s", receipt.getEetReceipt().getPorad_cis()));
            renderRow(String.format("BKP: %s", Utils.toNonBreakableChars(receipt.getEetReceipt().getBkp())));
            // FIK is printed only in normal mode when it exists; otherwise the receipt falls back
            // to PKP.
            if (beznyRezim && receipt.getEetReceipt().getFik() != null)
                renderRow(String.format("FIK: %s", Utils.toNonBreakableChars(receipt.getEetReceipt().getFik())));
            else
                renderRow(String.format("PKP: %s", Utils.toNonBreakableChars(receipt.getEetReceipt().getPkp())));
            renderRow(String.format("Tržba je evidována v %s režimu.", beznyRezim ? "běžném" : "zjednodušeném"));
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Each summary line is rendered once per holder, using the screen and print sum layouts
     * respectively.
     */
    private void renderSumView(String label, BigDecimal amount, String currency) {
        receiptRowsHolder.addView(createSumView(label, amount, currency, R.layout.receipt_sum_row, receiptRowsHolder));
        receiptPrintRowsHolder.addView(createSumView(label, amount, currency, R.layout.receipt_print_sum_row, receiptPrintRowsHolder));
    }

    private void renderRow(String text) {
        receiptRowsHolder.addView(createRowView(text, R.layout.receipt_row, receiptRowsHolder));
        receiptPrintRowsHolder.addView(createRowView(text, R.layout.receipt_print_row, receiptPrintRowsHolder));
    }

    private void renderSectionSeparator() {
        // Inflating with attachToRoot false applies the parent's layout params without attaching,
        // so the explicit addView is what inserts the separator.
        receiptRowsHolder.addView(LayoutInflater.from(ReceiptActivity.this).inflate(R.layout.receipt_separator, receiptRowsHolder, false));
        receiptPrintRowsHolder.addView(LayoutInflater.from(ReceiptActivity.this).inflate(R.layout.receipt_print_separator, receiptPrintRowsHolder, false));
    }

    @NonNull
    private View getProductRowView(Receipt receipt, ReceiptItem receiptItem, BigDecimal rowSumWithVat, int resource, ViewGroup parent) {
        View rowView = LayoutInflater.from(ReceiptActivity.this).inflate(resource, parent, false);
        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView qty = (TextView) rowView.findViewById(R.id.qty);
        TextView unit = (TextView) rowView.findViewById(R.id.unit);
        TextView unitPrice = (TextView) rowView.findViewById(R.id.unitPrice);
        TextView vatRate = (TextView) rowView.findViewById(R.id.vat);
        TextView priceSum = (TextView) rowView.findViewById(R.id.priceSum);


        name.setText(receiptItem.getProductName());
        qty.setText(String.valueOf(receiptItem.getQuantity()));
        unit.setText(receiptItem.getUnitName());
        unitPrice.setText(NumberHelper.formatNumber(new BigDecimal(receiptItem.getUnitPrice())));
        if (receipt.hasVat())
            vatRate.setText(Vat.getVatDisplayValue(receiptItem.getVatRate()));
        else
            vatRate.setVisibility(View.GONE);
        priceSum.setText(NumberHelper.formatNumber(rowSumWithVat));
        return rowView;
    }

    /**
     * Both sum row layouts must provide label, amount and currency text views. The amount is
     * formatted by NumberHelper, and the currency is shown as given.
     */
    private View createSumView(String label, BigDecimal amount, String currency, int resource, ViewGroup parent) {
        View sumView = LayoutInflater.from(ReceiptActivity.this).inflate(resource, parent, false);
        TextView labelView = (TextView) sumView.findViewById(R.id.label);
        TextView amountView = (TextView) sumView.findViewById(R.id.amount);
        TextView currencyView = (TextView) sumView.findViewById(R.id.currency);
        labelView.setText(label);
        amountView.setText(NumberHelper.formatNumber(amount));
        currencyView.setText(currency);
        return sumView;
    }

    /**
     * The row layout's root element must itself be a TextView, or this cast fails.
     */
    private View createRowView(String text, int resource, ViewGroup parent) {
        TextView rowView = (TextView) LayoutInflater.from(ReceiptActivity.this).inflate(resource, parent, false);
        rowView.setText(text);
        return rowView;
    }

    @Override
    protected void onDestroy() {
        // loadReceiptTask stays null when the receipt arrived as a parcel, so destroyAsyncTask
        // receives null in that case.
        Utils.destroyAsyncTask(loadReceiptTask);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // IS_FROM_PAYMENT is written unconditionally because onCreate uses it to detect a saved
        // state, while the id and the parcel are written only when present.
        super.onSaveInstanceState(outState);
        if (receiptId != null)
            outState.putString(RECEIPT_ID, receiptId);
        if (fullReceipt != null)
            outState.putParcelable(RECEIPT, fullReceipt);
        outState.putBoolean(IS_FROM_PAYMENT, isFromPayment);
    }

    @Override
    public void onBackPressed() {
        // After a payment, back asks before leaving instead of returning to the payment flow.
        if (isFromPayment) {
            showNavigateToMainActivityConfirmationDialog();
        } else
            super.onBackPressed();
    }

    private void showNavigateToMainActivityConfirmationDialog() {
        showDialog(DoubleButtonDialog.newInstance(CONFIRM_RETURN_TO_MAIN_SCREEN_DIALOG, getString(R.string.confirmation), getString(R.string.confirmation_navigate_to_main_activity), getString(R.string.yes), getString(R.string.no), true));
    }

    private void clearAndLaunchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK discards the whole current task, this activity
        // included, and starts MainActivity as its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow follows the same rule as the back key.
                if (isFromPayment) {
                    showNavigateToMainActivityConfirmationDialog();
                    result = true;
                } else
                    result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast to LocalBinder assumes the service runs in this process and returns that binder
        // type. Registering this activity routes print results to onPrintCompleted and
        // onPrintFailed.
        printService = ((PrintService.LocalBinder) service).getService();
        printService.setCallbacks(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Detaches the callbacks before dropping the reference.
        printService.setCallbacks(null);
        printService = null;

    }

    @Override
    public void onPositiveButtonClicked(int dialogCode, Bundle additionalData) {
        // Only the return-to-main confirmation has a positive action here.
        switch (dialogCode) {
            case CONFIRM_RETURN_TO_MAIN_SCREEN_DIALOG:
                clearAndLaunchMainActivity();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int dialogCode, Bundle additionalData) {

    }

    @Override
    public void onPrintCompleted() {
        // The progress dialog is closed first. After a payment, a finished print also ends the
        // flow by returning to MainActivity.
        hideProgressDialog();
        if (isFromPayment)
            clearAndLaunchMainActivity();
    }

    @Override
    public void onPrintFailed() {
        hideProgressDialog();
        // The error is posted to the default EventBus as a DialogMessageEvent, leaving its display
        // to a subscriber.
        EventBus.getDefault().post(new DialogMessageEvent(getString(R.string.error), getString(R.string.print_error)));
    }

    @Override
    public void onDialogButtonClicked(int dialogCode) {
        switch (dialogCode) {
            // 111 is the same code that the print button's DemoDialog was created with in
            // onCreate.
            case 111:
                clearAndLaunchMainActivity();
                break;
        }
    }
}
