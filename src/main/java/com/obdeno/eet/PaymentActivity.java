/*
 * Shows the payment screen for one sale: it reads the sale id, shows only the payment buttons that
 * settings enable, and loads the sale asynchronously through LoadPaymentSaleItemsTask. When
 * loading finishes, renderSaleItems builds a receipt preview with one row per item, optional VAT
 * breakdown and totals, all with two decimals in Kč. The cash and card buttons pass the same sale
 * id on to PaymentCashActivity or PaymentCardActivity. The sale id is saved into instance state so
 * the screen can reload the same sale after being recreated.
 */
package com.obdeno.eet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FileModel;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;
import com.obdeno.eet.models.Vat;
import com.obdeno.eet.tasks.LoadPaymentSaleItemsTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaymentActivity extends ToolbarActivity {

    /**
     * Used both as the intent extra key and as the saved-state key.
     */
    public static final String SALE_ID = "SALE_ID";

    private LoadPaymentSaleItemsTask loadPaymentSaleItemsTask;
    private String saleId;
    private LinearLayout receiptRowsHolder;
    private TextView receiptHeaderView;
    private ImageView receiptLogoView;
    private TextView sumView;
    private TextView sumCurrencyView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_payment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.payment));

        // Any exception during setup is logged and the remaining steps, including starting the
        // load, are skipped.
        try {
            // Saved state wins over the intent so a recreated activity keeps its sale; either
            // source may still give null.
            if (savedInstanceState != null && savedInstanceState.containsKey(SALE_ID)) {
                saleId = savedInstanceState.getString(SALE_ID);
            } else {
                saleId = getIntent().getStringExtra(SALE_ID);
            }

            receiptRowsHolder = (LinearLayout) findViewById(R.id.receiptRowsHolder);

            // Nacte mozne typy plateb z databaze a zobrazi odpovidajici tlacitka
            if (DbHelper.getInstance(this).getSettingsDao().getSettingBoolean("IS_CASH_PAYMENT_ENABLED")) {
                findViewById(R.id.paymentCashButtonHolder).setVisibility(View.VISIBLE);
                TextView paymentCashButton = (TextView) findViewById(R.id.paymentCash);
                paymentCashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PaymentActivity.this, PaymentCashActivity.class);
                        intent.putExtra(SALE_ID, saleId);
                        startActivity(intent);
                    }
                });
            }
            if (DbHelper.getInstance(this).getSettingsDao().getSettingBoolean("IS_CARD_PAYMENT_ENABLED")) {
                findViewById(R.id.paymentCardButtonHolder).setVisibility(View.VISIBLE);
                TextView paymentCardButton = (TextView) findViewById(R.id.paymentCard);
                paymentCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PaymentActivity.this, PaymentCardActivity.class);
                        // PaymentCardActivity.SALE_ID has the same value "SALE_ID", so both
                        // launches use one key.
                        intent.putExtra(PaymentCardActivity.SALE_ID, saleId);
                        startActivity(intent);
                    }
                });
            }
            if (DbHelper.getInstance(this).getSettingsDao().getSettingBoolean("IS_MASTERPASS_PAYMENT_ENABLED")) {
                findViewById(R.id.paymentMasterPassButtonHolder).setVisibility(View.VISIBLE);
                TextView paymentMasterPassButton = (TextView) findViewById(R.id.paymentMasterPass);
            }

            receiptLogoView = (ImageView) findViewById(R.id.receiptImage);
            receiptHeaderView = (TextView) findViewById(R.id.receiptHeader);
            sumView = (TextView) findViewById(R.id.sum);
            sumCurrencyView = (TextView) findViewById(R.id.sumCurrency);

            // Progress is shown before loading and hidden on every ending path, including both
            // onCancelled overloads.
            loadPaymentSaleItemsTask = new LoadPaymentSaleItemsTask(this, saleId) {
                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected void onCancelled() {
                    hideProgress();
                }

                @Override
                protected void onCancelled(LoadPaymentSaleItemsTaskResult loadPaymentSaleItemsTaskResult) {
                    hideProgress();
                }

                @Override
                protected void onPostExecute(LoadPaymentSaleItemsTaskResult loadPaymentSaleItemsTaskResult) {
                    hideProgress();
                    // Rendering happens on the UI thread once the task delivers the sale, its
                    // items, the header text and the logo.
                    renderSaleItems(loadPaymentSaleItemsTaskResult.sale, loadPaymentSaleItemsTaskResult.saleItems, loadPaymentSaleItemsTaskResult.receiptHeader, loadPaymentSaleItemsTaskResult.receiptLogo);
                }
            };
            loadPaymentSaleItemsTask.execute();
        } catch (Exception ex) {
            AppLog.logError(ex);
        }
    }

    /**
     * Fills receiptRowsHolder with one row per item, a separator, then either a base total, one
     * row per VAT label, a second separator and the total with VAT, or just a single total when
     * the sale has no VAT; the grand total is also put into sumView.
     */
    private void renderSaleItems(Sale sale, ArrayList<SaleItem> saleItems, String receiptHeader, FileModel image) {
        try {
            BigDecimal sum = new BigDecimal(0);
            BigDecimal sumWithoutVat = new BigDecimal(0);
            // Keyed by the VAT display text, so items whose rates display alike share one entry;
            // HashMap gives no fixed order for the VAT rows.
            Map<String, BigDecimal> vatSums = new HashMap<>();
            View row;
            View separator;
            TextView name;
            TextView qty;
            TextView unit;
            TextView unitPrice;
            TextView vat;
            TextView priceSum;

            receiptHeaderView.setText(receiptHeader);

            // Without a logo the image view is hidden so it takes no space.
            if (image == null) {
                receiptLogoView.setVisibility(View.GONE);
            } else {
                receiptLogoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(image.getFile(this))
                        .into(receiptLogoView);
            }
            if (!sale.hasVat()) {
                findViewById(R.id.vatHeader).setVisibility(View.GONE);
            }

            for (SaleItem saleItem : saleItems) {
                // Inflated with attachToRoot false so layout params come from the holder while the
                // row is added explicitly at the end of the loop.
                row = LayoutInflater.from(this).inflate(R.layout.receipt_product_row, receiptRowsHolder, false);
                name = (TextView) row.findViewById(R.id.name);
                qty = (TextView) row.findViewById(R.id.qty);
                unit = (TextView) row.findViewById(R.id.unit);
                unitPrice = (TextView) row.findViewById(R.id.unitPrice);
                vat = (TextView) row.findViewById(R.id.vat);
                priceSum = (TextView) row.findViewById(R.id.priceSum);

                name.setText(saleItem.getProductName());
                qty.setText(String.valueOf(saleItem.getQuantity()));
                unit.setText(saleItem.getUnitName());
                unitPrice.setText(NumberHelper.formatNumber(new BigDecimal(saleItem.getPrice())));
                if (sale.hasVat()) {
                    vat.setText(Vat.getVatDisplayValue(saleItem.getVatRate()));
                } else {
                    vat.setVisibility(View.GONE);
                }

                // Line total is price times quantity rounded half up to two decimals; the quantity
                // goes in through longValue, so it counts only as a whole number. For example,
                // price 12.5 and quantity 3 give 37.50.
                BigDecimal itemSum = new BigDecimal(saleItem.getPrice()).multiply(new BigDecimal(saleItem.getQuantity().longValue())).setScale(2, BigDecimal.ROUND_HALF_UP);
                sum = sum.add(itemSum);
                priceSum.setText(NumberHelper.formatNumber(itemSum));

                // Pokud je aktivni DPH, musime vypocitat soucty DPH a castky bez DPH
                if (sale.hasVat()) {
                    // VAT is taken out of the item total rather than added on top: for a ratio of
                    // 0.1736 and an item total of 121.00, VAT is 21.01 and the base is 99.99.
                    BigDecimal currentVatSum = Vat.getVatRatio(saleItem.getVatRate()).multiply(itemSum).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal currentBaseSum = itemSum.subtract(currentVatSum);
                    sumWithoutVat = sumWithoutVat.add(currentBaseSum);

                    // Ulozim sum castku DPH do mapy
                    String vatKey = Vat.getVatDisplayValue(saleItem.getVatRate());
                    // Repeated labels accumulate, e.g. two items with 5.00 and 3.20 VAT under one
                    // label give 8.20.
                    if (vatSums.containsKey(vatKey)) {
                        vatSums.put(vatKey, vatSums.get(vatKey).add(currentVatSum));
                    } else {
                        vatSums.put(vatKey, currentVatSum);
                    }
                }

                receiptRowsHolder.addView(row);
            }

            // Separates the item rows from the totals block.
            separator = LayoutInflater.from(this).inflate(R.layout.receipt_separator, receiptRowsHolder, false);
            receiptRowsHolder.addView(separator);

            if (sale.hasVat()) {
                receiptRowsHolder.addView(createSumView(getString(R.string.total_without_vat), sumWithoutVat, "Kč"));
                for (Map.Entry<String, BigDecimal> vatItem : vatSums.entrySet()) {
                    receiptRowsHolder.addView(createSumView(String.format("DPH %s", vatItem.getKey()), vatItem.getValue(), "Kč"));
                }

                separator = LayoutInflater.from(this).inflate(R.layout.receipt_separator, receiptRowsHolder, false);
                receiptRowsHolder.addView(separator);

                receiptRowsHolder.addView(createSumView(getString(R.string.total_with_vat), sum, "Kč"));
            } else {
                receiptRowsHolder.addView(createSumView(getString(R.string.total), sum, "Kč"));
            }

            // Every item total already has scale 2, so this setScale only keeps the sum at two
            // decimals.
            sumView.setText(NumberHelper.formatNumber(sum.setScale(2, BigDecimal.ROUND_HALF_UP)));
            sumCurrencyView.setText("Kč");
        } catch (Exception ex) {
            AppLog.logError(ex);
        }
    }

    /**
     * Returns an unattached row built from receipt_sum_row; the caller adds it to
     * receiptRowsHolder.
     */
    private View createSumView(String label, BigDecimal value, String currency) {
        View row = LayoutInflater.from(this).inflate(R.layout.receipt_sum_row, receiptRowsHolder, false);
        TextView labelView = (TextView) row.findViewById(R.id.label);
        TextView amountView = (TextView) row.findViewById(R.id.amount);
        TextView currencyView = (TextView) row.findViewById(R.id.currency);
        labelView.setText(label);
        amountView.setText(NumberHelper.formatNumber(value));
        currencyView.setText(currency);

        return row;
    }

    @Override
    protected void onDestroy() {
        // The load task is passed to Utils.destroyAsyncTask before the activity goes away.
        Utils.destroyAsyncTask(loadPaymentSaleItemsTask);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The id is saved only when present, so a recreated activity without it falls back to the
        // intent.
        if (saleId != null) {
            outState.putString(SALE_ID, saleId);
        }
    }

}
