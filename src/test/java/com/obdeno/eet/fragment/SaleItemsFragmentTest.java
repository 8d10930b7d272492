/*
 * Checks that a sale line in SaleItemsFragment shows its price followed by Kč / and its unit. One
 * item is written for the active sale before the fragment is added, and the list fills
 * asynchronously, so the test waits for its single row.
 */
package com.obdeno.eet.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.TestSupport;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SaleItemsFragmentTest {

    @Test
    public void saleLineShowsThePricePerUnit() throws Exception {
        TestSupport.resetDatabase();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Sale sale = SaleHelper.getActiveSale(activity);
        DbHelper.getInstance(activity).getSaleItemDao().create(new SaleItem(sale, "25.00", 2L, "Rohlík", "ks", null, null));

        SaleItemsFragment fragment = SaleItemsFragment.createInstance(sale);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.itemsList);
        // The row appears only after the items have loaded in the background.
        TestSupport.waitFor(() -> list.getChildCount() == 1);

        TextView price = (TextView) list.getChildAt(0).findViewById(R.id.productPrice);
        // The expected number comes from NumberHelper.formatNumber, so the check follows that
        // formatting rather than a literal.
        assertEquals(NumberHelper.formatNumber(new java.math.BigDecimal("25.00")) + " Kč / ks", price.getText().toString());
    }
}
