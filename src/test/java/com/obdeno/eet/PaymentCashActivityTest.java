/*
 * Drives PaymentCashActivity for a one-item sale of 123.45 made from SaleHelper's active sale
 * after a database reset, with the EET service bound before the activity starts. The on-screen
 * keyboard adds 1000 and then 500 to the paid amount. The paid field is then focused and left with
 * back, and the paid text and the change to return are checked.
 */
package com.obdeno.eet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PaymentCashActivityTest {

    /**
     * Depth-first walk of the view tree that clicks every Button whose label equals amount
     * exactly. A "100" key therefore is not pressed when "1000" is asked for.
     */
    private static void pressKey(View view, String amount) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(amount)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pressKey(((ViewGroup) view).getChildAt(i), amount);
            }
        }
    }

    @Test
    public void paidAmountFromOneThousandUpSurvivesLeavingTheField() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.bindEetService();
        Sale sale = SaleHelper.getActiveSale(RuntimeEnvironment.getApplication());
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).getSaleItemDao()
                .create(new SaleItem(sale, "123.45", 1L, "Dort", "ks", null, null));

        Intent intent = new Intent().putExtra(PaymentActivity.SALE_ID, sale.getId());
        final Activity activity = Robolectric.buildActivity(PaymentCashActivity.class, intent).setup().get();
        final TextView toPay = (TextView) activity.findViewById(R.id.toPay);
        // The 123.45 total is displayed as "123", so this wait confirms the sale has loaded before
        // any key is pressed.
        TestSupport.waitFor(() -> toPay.getText().toString().equals("123"));

        View keyboard = activity.findViewById(R.id.payKeyboardHolder);
        pressKey(keyboard, "1000");
        pressKey(keyboard, "500");
        TextView paid = (TextView) activity.findViewById(R.id.paid);
        paid.requestFocus();
        activity.onBackPressed();

        assertEquals("1500", paid.getText().toString());
        // The change is the paid 1500 minus the displayed 123, which gives 1377. NumberHelper
        // formats it with grouping, so the expected text follows the locale's separator.
        assertEquals(NumberHelper.formatNumber(1377, "#,##0"), ((TextView) activity.findViewById(R.id.toReturn)).getText().toString());
    }
}
