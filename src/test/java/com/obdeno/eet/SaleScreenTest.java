/*
 * Drives MainActivity's sale screen against a reset database with the init-settings flag set,
 * holding one category, Pečivo, with two products. Products are added and removed through list
 * rows, and a swipe removes a sale line. The sale total and the action bar's item-count subtitle
 * are checked after started services have run. Several tests swap AsyncTask's executor for a
 * PausedExecutorService to control when background loads finish relative to taps, recreation or a
 * list switch.
 */
package com.obdeno.eet;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.fragment.ProductSaleAllFragment;
import com.obdeno.eet.fragment.ProductSaleByCategoryFragment;
import com.obdeno.eet.fragment.SaleItemsFragment;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;

import static com.obdeno.eet.TestSupport.waitFor;
import static com.obdeno.eet.UiSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaleScreenTest {

    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        // With this flag set, start() opens MainActivity rather than the first-start wizard.
        db.getSettingsDao().setInitSettingsRun(true);
        ProductCategory bakery = new ProductCategory("Pečivo", "#98c8fa", 1L);
        db.getProductCategoryDao().create(bakery);
        // Rohlík at 2.50 and Chléb at 35.00 are the prices behind the sums checked below.
        product(bakery, "Rohlík", "2.50", 1L);
        product(bakery, "Chléb", "35.00", 2L);
    }

    /**
     * Each product gets the first unit, the base VAT rate, and the given category and order.
     */
    private void product(ProductCategory category, String name, String price, long order) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(new BigDecimal(price));
        product.setUnit(db.getUnitDao().getFirstUnit());
        product.setVat(db.getVatDao().getZakladni());
        product.setCategory(category);
        product.setOrder(order);
        db.getProductDao().create(product);
    }

    @Test
    public void productsGoIntoTheSaleAndCompleteSaleOpensItsPayment() throws Exception {
        MainActivity main = start();
        RecyclerView products = shown(main, R.id.products, ProductSaleByCategoryFragment.class).getView().findViewById(R.id.productsList);
        View items = shown(main, R.id.saleItems, SaleItemsFragment.class).getView();
        RecyclerView lines = items.findViewById(R.id.itemsList);
        follows(main, items, "0.00 Kč", 0);
        // Before the category is tapped, the by-category list holds just the category row.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 1);

        // Only the category shows until it is checked; the filter hides and shows it.
        products.getChildAt(0).performClick();
        // After the tap, the list holds the category row plus its two products, Rohlík at row 1
        // and Chléb at row 2.
        waitFor(() -> products.getAdapter().getItemCount() == 3);
        shadowOf(main).clickMenuItem(R.id.action_categories_filter);
        waitFor(() -> products.getAdapter().getItemCount() == 2);
        shadowOf(main).clickMenuItem(R.id.action_categories_filter);
        waitFor(() -> products.getAdapter().getItemCount() == 3);

        // "-" on a product not in the sale changes nothing.
        tap(products, 2, R.id.removeButton);
        tap(products, 1, R.id.addButton);
        tap(products, 2, R.id.addButton);
        tap(products, 1, R.id.addButton);
        // Rohlík, Chléb and Rohlík: 2.50 + 35.00 + 2.50 = 40.00 over three items.
        follows(main, items, "40.00 Kč", 3);
        tap(lines, 0, R.id.removeButton);
        follows(main, items, "37.50 Kč", 2);
        // The product row's quantity for Rohlík drops to 1 as well.
        waitFor(() -> "1".equals(((TextView) products.getChildAt(1).findViewById(R.id.saleQty)).getText().toString()));

        swipeLeft(lines, 1);
        follows(main, items, "2.50 Kč", 1);
        assertEquals(1, lines.getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(R.id.action_switch_products);
        RecyclerView all = shown(main, R.id.products, ProductSaleAllFragment.class).getView().findViewById(R.id.productsList);
        // The all-products list holds just the two products, without a category row.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 2);
        shadowOf(main).clickMenuItem(R.id.action_switch_products);
        shown(main, R.id.products, ProductSaleByCategoryFragment.class);

        items.findViewById(R.id.completeSale).performClick();
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The intent must carry the id of the sale currently held as the normal sale.
        String saleId = db.getSaleDao().getNormalSale().getId();
        assertEquals(saleId, payment.getStringExtra(PaymentActivity.SALE_ID));

        // Once the payment has used the sale up, the restarted sale screen has a new, empty one.
        db.getSaleDao().deleteSale(saleId);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nextItems = shown(next, R.id.saleItems, SaleItemsFragment.class).getView();
        follows(next, nextItems, "0.00 Kč", 0);
        // A new normal sale was created, with an id different from the deleted one.
        assertNotEquals(saleId, db.getSaleDao().getNormalSale().getId());
    }

    @Test
    public void productsChangedOnAnotherScreenShowOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // categoriesShown returns -1 until the list has an adapter, so the wait also covers the
        // initial load.
        waitFor(() -> categoriesShown(main) == 1);

        // The category is added while the activity is stopped; only restarting and resuming it
        // makes the list show 2.
        controller.pause().stop();
        db.getProductCategoryDao().create(new ProductCategory("Nápoje", "#ffad4e", 2L));
        controller.restart().resume();
        waitFor(() -> categoriesShown(main) == 2);
    }

    /** Two categories checked in quick succession both show their products. */
    @Test
    public void quickCategoryTapsFilterByBoth() throws Exception {
        ProductCategory drinks = new ProductCategory("Nápoje", "#ffad4e", 2L);
        db.getProductCategoryDao().create(drinks);
        product(drinks, "Voda", "15.00", 1L);
        MainActivity main = start();
        RecyclerView products = shown(main, R.id.products, ProductSaleByCategoryFragment.class).getView().findViewById(R.id.productsList);
        // Two category rows are shown, and no products yet.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 2);

        // The first tap's filter has run but not yet shown its result when the second tap comes.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        products.getChildAt(0).performClick();
        background.runAll();
        products.getChildAt(1).performClick();
        background.runAll();
        // The result is 2 category rows, plus Rohlík and Chléb, plus Voda, which makes 5.
        waitFor(() -> products.getAdapter().getItemCount() == 5);
    }

    /** The product list switched while it is still loading shows the other list. */
    @Test
    public void switchingTheListWhileItLoads() throws Exception {
        // The executor is paused before the activity is built, so its initial loads wait for the
        // first runAll.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        background.runAll();
        shown(main, R.id.products, ProductSaleByCategoryFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_switch_products);
        RecyclerView all = shown(main, R.id.products, ProductSaleAllFragment.class).getView().findViewById(R.id.productsList);
        // Only this runAll lets the switched-to list load, and it must then show both products.
        background.runAll();
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 2);
    }

    /**
     * Returns -1 while the fragment, its view, the list or the adapter is missing, so waitFor
     * keeps polling instead of failing.
     */
    private static int categoriesShown(MainActivity main) {
        Fragment products = main.getSupportFragmentManager().findFragmentById(R.id.products);
        RecyclerView list = products == null || products.getView() == null ? null : (RecyclerView) products.getView().findViewById(R.id.productsList);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * position is an adapter position, not a child index. After the click, runStartedServices is
     * called so the checks that follow see the click's effect.
     */
    private void tap(RecyclerView list, int position, int button) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        runStartedServices();
    }

    /**
     * Runs the started services, then checks the sum text and waits for the subtitle built from
     * sale_items_qty with qty.
     */
    private void follows(MainActivity main, View items, String sum, long qty) throws Exception {
        runStartedServices();
        shows(items, R.id.saleSum, sum);
        waitFor(() -> main.getString(R.string.sale_items_qty, qty).equals(main.getSupportActionBar().getSubtitle()));
    }

    private void swipeLeft(RecyclerView list, int position) throws Exception {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The touch starts 10 px inside the row's right edge. Ten moves of 30 px each, 10 ms
        // apart, end at 310 px left of the edge after 110 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getRight() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, row.getRight() - 10 - i * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, row.getRight() - 310, y, 0));
        // Each poll advances the main looper by 100 ms, so the swipe's animation can finish and
        // the line can be removed.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 1;
        });
    }
}
