/*
 * Robolectric tests that drive the payment, receipts-list and cancellation screens against a local
 * EET server and check the receipts, counters, dialogs and callbacks they produce. setUp resets
 * the database, creates the server with port 0, points the eet.url system property at it, and
 * registers binders so that screens binding EetService or PrintService reach the instances made
 * here. Most tests build a sale with storeSale or addItem, issue receipts through issueReceipt,
 * then use the static helpers to wait for dialogs, started activities and rendered receipt rows.
 * The fields hold per-test state, and stornoScreen keeps the controller of the last cancellation
 * screen so that a test can recreate it.
 */
package com.obdeno.eet;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.DemoDialog;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.SingleButtonDialog;
import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.models.EetReceipt;
import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;
import com.obdeno.eet.models.Receipt;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;
import com.obdeno.eet.models.Vat;
import com.obdeno.eet.service.EetService;
import com.obdeno.eet.service.PrintService;
import com.obdeno.eet.stub.EetStandInServer;
import com.obdeno.eet.tasks.CreateQuickSaleTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obdeno.eet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issuing, sending, resending and cancelling receipts through the screens, with the stand-in EET
 * server running.
 */
@RunWith(RobolectricTestRunner.class)
public class EetReceiptsTest {

    private Application app;
    private DbHelper db;
    /**
     * The service whose binder the screens receive. Tests also call it directly to issue receipts,
     * resend them and register callbacks.
     */
    private EetService eetService;
    /**
     * Replaced by a new server on the same port when a test restarts it, so the eet.url set in
     * setUp stays valid.
     */
    private EetStandInServer eetServer;
    /**
     * Set by storno on every call, so it always refers to the cancellation screen that was opened
     * last.
     */
    private ActivityController<AnnulmentsReceiptsActivity> stornoScreen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        db = DbHelper.getInstance(app);
        db.getSettingsDao().setSetting("IS_VAT_PAYER", true);
        eetServer = new EetStandInServer(0);
        // Set again before every test, so the URL of the unsigned server set in
        // answersMapToCallbacks does not carry over into the next test.
        System.setProperty("eet.url", eetServer.getUrl());
        // Robolectric hands a bound screen a null binder unless it is told which one.
        eetService = Robolectric.setupService(EetService.class);
        // Each bindService call with this intent then gets eetService's binder, so screens and
        // tests share one service and one callback slot.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, EetService.class),
                new ComponentName(app, EetService.class), eetService.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PrintService.class),
                new ComponentName(app, PrintService.class), Robolectric.setupService(PrintService.class).onBind(null));
    }

    @After
    public void tearDown() {
        eetServer.stop();
    }

    @Test
    public void cashPaymentIssuesUnsentReceipt() throws Exception {
        Sale sale = storeSale();
        PaymentCashActivity cash = Robolectric.buildActivity(PaymentCashActivity.class,
                new Intent(app, PaymentCashActivity.class).putExtra(PaymentCashActivity.SALE_ID, sale.getId())).setup().get();
        waitFor(() -> "123".equals(((TextView) cash.findViewById(R.id.toPay)).getText().toString()));
        // withText searches the keyboard views depth-first for the button labelled 500. It returns
        // null if no such button exists, and performClick then fails with a NullPointerException.
        withText(cash.findViewById(R.id.payKeyboardHolder), "500").performClick();
        // 500 paid against 123 to pay leaves 377 to return.
        waitFor(() -> "377".equals(((TextView) cash.findViewById(R.id.toReturn)).getText().toString()));
        cash.findViewById(R.id.finishPayment).performClick();

        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, nextActivity(cash)).setup().get();
        String rows = texts(receipt.findViewById(R.id.receiptRowsHolder));
        // The sale is 100.00 plus 23.45, which is 123.45. Cash is rounded to 123.00, so the
        // receipt shows a rounding of -0.45. The VAT lines expect 17.36 at 21% and 3.06 at 15%.
        for (String row : Arrays.asList("Káva", "Koláč", "DPH 21%", "17.36", "DPH 15%", "3.06", "-0.45", "123.00", "Hotovost", "500.00", "377.00", "BKP:", "PKP:")) {
            assertTrue(row + " in " + rows, rows.contains(row));
        }
        // Once the payment is finished, the sale is gone from the sale table.
        assertNull(db.getSaleDao().getById(sale.getId()));
        // The counter begins at 1 on a fresh database, and the one receipt issued advances it to
        // 2.
        assertEquals("2", db.getSettingsDao().getSetting("EET_PORADOVE_CISLO_UCTENKY"));
        assertEquals(1, db.getEetReceiptDao().getUnsentReceiptsCount());

        // Print shows the demo dialog, which Back does not close.
        receipt.findViewById(R.id.print).performClick();
        AlertDialog demo = dialog(receipt, DemoDialog.class);
        demo.onBackPressed();
        assertTrue(demo.isShowing());
    }

    @Test
    public void cardPaymentOfQuickSale() throws Exception {
        Sale sale = new CreateQuickSaleTask(app, "99.90", "Prodej", "", 1L, db.getVatDao().getZakladni()).execute().get();
        PaymentCardActivity card = Robolectric.buildActivity(PaymentCardActivity.class,
                new Intent(app, PaymentCardActivity.class).putExtra(PaymentCardActivity.SALE_ID, sale.getId())).setup().get();
        // Finishing the payment is held back until the activity's private toPay field has been
        // filled.
        waitFor(() -> ReflectionHelpers.getField(card, "toPay") != null);
        card.findViewById(R.id.finishPayment).performClick();

        FullReceipt receipt = nextActivity(card).getParcelableExtra(ReceiptActivity.RECEIPT);
        assertEquals("99.90", receipt.getReceipt().getToPay());
        assertEquals("Kartou", receipt.getPayments().get(0).getPaymentType().getName());
        // The receipt carried to the next screen has no FIK yet.
        assertNull(receipt.getReceipt().getEetReceipt().getFik());
        assertNull(db.getSaleDao().getById(sale.getId()));
    }

    @Test
    public void receiptNumberAndVatSumsPerRate() throws Exception {
        db.getSettingsDao().setSetting("EET_PREFIX_UCTENKY", "P-");
        db.getSettingsDao().setSetting("EET_DELKA_CISLA_UCTENKY", "4");
        db.getSettingsDao().setSetting("EET_PORADOVE_CISLO_UCTENKY", "41");
        // This starts from the database that setUp reset, so the sale's only items are A to D.
        Sale sale = SaleHelper.getActiveSale(app);
        addItem(sale, "A", "121.00", db.getVatDao().getZakladni());
        addItem(sale, "B", "60.50", db.getVatDao().getZakladni());
        addItem(sale, "C", "110.00", db.getVatDao().getPrvniSnizena());
        addItem(sale, "D", "50.00", db.getVatDao().getOsvobozeno());

        EetReceipt eetReceipt = db.getReceiptDao().getById(issueReceipt(sale)).getEetReceipt();
        // The prefix P- is followed by the counter 41, padded with zeros to the length 4, which
        // gives P-0041. The counter then moves on to 42.
        assertEquals("P-0041", eetReceipt.getPorad_cis());
        assertEquals("42", db.getSettingsDao().getSetting("EET_PORADOVE_CISLO_UCTENKY"));
        List<Object> sums = new ArrayList<>();
        // The fields are read by reflection, in this order, so each position in the expected list
        // maps to one field.
        for (String field : Arrays.asList("zakl_dan1", "dan1", "zakl_dan2", "dan2", "zakl_dan3", "dan3", "zakl_nepodl_dph")) {
            sums.add(ReflectionHelpers.getField(eetReceipt, field));
        }
        // A and B share one rate, C uses another, and D is exempt, so its 50.00 is listed
        // unchanged as zakl_nepodl_dph. No item uses the third rate, so both of its fields stay
        // null.
        assertEquals(Arrays.asList("149.99", "31.51", "100.00", "10.00", null, null, "50.00"), sums);
    }

    @Test
    public void sendFromReceiptsListRegistersUnsentReceipts() throws Exception {
        issueReceipt(storeSale());
        issueReceipt(storeSale());
        ReceiptsActivity list = Robolectric.buildActivity(ReceiptsActivity.class).setup().get();
        TextView count = (TextView) list.findViewById(R.id.unsentReceiptsCount);
        waitFor(() -> "2 neodeslané účtenky".equals(count.getText().toString()));
        shadowOf(list).clickMenuItem(R.id.action_send);
        waitFor(() -> "Všechny účtenky jsou odeslány".equals(count.getText().toString()));

        // The static field is null again once sending has finished.
        assertNull(EetService.multipleReceiptsSendThread);
        for (EetReceipt eetReceipt : db.getEetReceiptDao().getAll()) {
            assertEquals(39, eetReceipt.getFik().length());
        }
        RecyclerView receipts = (RecyclerView) list.findViewById(R.id.receipts_list);
        waitFor(() -> receipts.getChildCount() == 2);
        // Clicking the first row opens its receipt, and the receipt's rows must show the FIK
        // returned by the server.
        receipts.getChildAt(0).performClick();
        assertTrue(receiptRows(nextActivity(list)).contains("FIK:"));
    }

    @Test
    public void stornoRegistersNegativeReceipt() throws Exception {
        String receiptId = issueReceipt(storeSale());
        AnnulmentsReceiptsActivity annulments = storno();

        Intent intent = nextActivity(annulments);
        Receipt annulment = db.getReceiptDao().getById(intent.getStringExtra(ReceiptActivity.RECEIPT_ID));
        // The cancellation receipt is the original 123.00 with its sign reversed. It takes the
        // next sequence number, 2, zero-padded to seven digits.
        assertEquals("-123.00", annulment.getToPay());
        assertEquals("0000002", annulment.getEetReceipt().getPorad_cis());
        assertEquals(39, annulment.getEetReceipt().getFik().length());
        assertTrue(db.getReceiptDao().getById(receiptId).getAnnulled());
        assertTrue(receiptRows(intent).contains("FIK:"));

        RecyclerView list = (RecyclerView) Robolectric.buildActivity(AnnulmentsReceiptsActivity.class).setup().get().findViewById(R.id.receipts_list);
        waitFor(() -> list.getChildCount() == 1);
        // After the cancellation, the one row listed has its cancel button hidden, so it cannot be
        // cancelled again.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.cancelReceiptBtn).getVisibility());
    }

    @Test
    public void stornoInVerificationModeRegistersNothing() throws Exception {
        issueReceipt(storeSale());
        db.getSettingsDao().setSetting("EET_OVEROVACI_MOD", true);
        AnnulmentsReceiptsActivity annulments = storno();

        assertEquals("Ověření odeslání tržby bylo úspěšné.", message(dialog(annulments, SingleButtonDialog.class)));
        // In verification mode nothing is registered, so the original receipt and the cancellation
        // receipt both stay unsent.
        assertEquals(2, db.getEetReceiptDao().getUnsentReceiptsCount());
    }

    @Test
    public void stornoWithServerStoppedRetriesOrIssuesWithoutFik() throws Exception {
        issueReceipt(storeSale());
        issueReceipt(storeSale());
        // With the server stopped, the cancellation fails to connect and the screen offers a
        // choice between two buttons.
        eetServer.stop();
        AnnulmentsReceiptsActivity first = storno();
        AlertDialog connectionError = dialog(first, DoubleButtonDialog.class);
        assertEquals("Nepodařilo se spojit se serverem finanční správy. Co si přejete udělat?", message(connectionError));
        // Back leaves the choice open, and it is still offered after the screen is recreated.
        connectionError.onBackPressed();
        assertTrue(connectionError.isShowing());
        // The same port is reused so that eet.url still points at the new server.
        eetServer = new EetStandInServer(eetServer.getPort());
        // The screen is recreated while the dialog is open. The dialog lookup below checks that
        // the choice is still offered afterwards.
        first = stornoScreen.recreate().get();
        // The positive button retries the send, and it succeeds now that the server is running
        // again.
        dialog(first, DoubleButtonDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent registered = nextActivity(first);
        assertEquals(39, db.getReceiptDao().getById(registered.getStringExtra(ReceiptActivity.RECEIPT_ID)).getEetReceipt().getFik().length());

        eetServer.stop();
        // Only the second receipt still has a visible cancel button, so storno cancels that one.
        AnnulmentsReceiptsActivity second = storno();
        // The negative button issues the cancellation without registering it, so the receipt shows
        // a PKP but no FIK.
        dialog(second, DoubleButtonDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        String rows = receiptRows(nextActivity(second));
        assertTrue(rows.contains("PKP:"));
        assertFalse(rows.contains("FIK:"));
    }

    @Test
    public void stornoWithOtherDicGetsWarning() throws Exception {
        issueReceipt(storeSale());
        // The DIC now differs from the one the receipts were issued under, and the cancellation is
        // answered with a warning that still carries a FIK.
        db.getSettingsDao().setSetting("EET_DIC_POPLATNIKA", "CZ00000019");
        AnnulmentsReceiptsActivity annulments = storno();

        AlertDialog warning = dialog(annulments, SingleButtonDialog.class);
        assertEquals("DIC poplatnika v datove zprave se neshoduje s DIC v certifikatu", message(warning));
        warning.onBackPressed();
        assertTrue(warning.isShowing());
        // The neutral button dismisses the warning and goes on to the registered receipt.
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent intent = nextActivity(annulments);
        assertEquals(39, db.getReceiptDao().getById(intent.getStringExtra(ReceiptActivity.RECEIPT_ID)).getEetReceipt().getFik().length());
    }

    @Test
    public void answersMapToCallbacks() throws Exception {
        List<String> calls = new ArrayList<>();
        // Each callback adds one entry to calls, so the final assertion checks both which
        // callbacks fired and in what order.
        eetService.setEetReceiptCallbacks(new EetService.EetReceiptCallbacks() {
            public void onSuccess(String receiptId) { calls.add("success"); }
            public void onNonCriticalError(String receiptId, String message) { calls.add("warning"); }
            public void onConnectionError(String receiptId, String message) { calls.add("connection"); }
            public void onServerError(String message) { calls.add("server: " + message); }
            public void onCriticalError(String message) { calls.add("critical: " + message); }
            public void onAppError(String message) { calls.add("app: " + message); }
            public void onVerificationSuccess() { calls.add("verified"); }
            public void onVerificationError(String message) { calls.add("verification: " + message); }
        });
        // A DIC with this structure makes the first resend end in a critical error. With
        // verification mode on, the same message arrives through onVerificationError instead.
        db.getSettingsDao().setSetting("EET_DIC_POPLATNIKA", "CZ12");
        resend(issueReceipt(storeSale()), calls);
        db.getSettingsDao().setSetting("EET_OVEROVACI_MOD", true);
        resend(issueReceipt(storeSale()), calls);

        // A PKP the server can't decode fails the server itself.
        db.getSettingsDao().setSetting("EET_OVEROVACI_MOD", false);
        String receiptId = issueReceipt(storeSale());
        // This overwrites the PKP of every row, and the row that matters is receiptId, which is
        // resent next.
        db.getWritableDatabase().execSQL("UPDATE eet_receipt SET pkp = ?", new Object[]{"***"});
        resend(receiptId, calls);

        // An answer without the EET server's signature.
        HttpServer unsigned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // This answer omits the signature the EET server adds, so resending through it ends in an
        // application error.
        unsigned.createContext("/", exchange -> {
            byte[] answer = ("<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><eet:Odpoved xmlns:eet='"
                    + EetReceipt.EET_XMLNS + "'><eet:Potvrzeni fik='x'/></eet:Odpoved></soap:Body></soap:Envelope>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        unsigned.start();
        System.setProperty("eet.url", "http://127.0.0.1:" + unsigned.getAddress().getPort() + "/");
        resend(receiptId, calls);
        unsigned.stop(0);

        assertEquals(Arrays.asList(
                "critical: DIC poplatnika ma chybnou strukturu",
                "verification: DIC poplatnika ma chybnou strukturu",
                "server: Docasna technicka chyba zpracovani - odeslete prosim datovou zpravu pozdeji",
                "app: Odpověď serveru není podepsána."), calls);
    }

    private void resend(String receiptId, List<String> calls) throws Exception {
        // The size is taken before the resend so that the wait ends on the first callback that
        // this call adds.
        int before = calls.size();
        eetService.resendReceipt(receiptId);
        waitFor(() -> calls.size() > before);
    }

    /**
     * The usual sale: two products at two VAT rates, 123.45 in all.
     */
    private Sale storeSale() throws Exception {
        Sale sale = SaleHelper.getActiveSale(app);
        addItem(sale, "Káva", "100.00", db.getVatDao().getZakladni());
        addItem(sale, "Koláč", "23.45", db.getVatDao().getDruhaSnizena());
        return sale;
    }

    private void addItem(Sale sale, String name, String price, Vat vat) throws Exception {
        // Every item gets its own category, named after the item.
        ProductCategory category = new ProductCategory(name, "#ff0000", 1L);
        db.getProductCategoryDao().create(category);
        Product product = new Product();
        product.setName(name);
        product.setPrice(new BigDecimal(price));
        product.setVat(vat);
        product.setUnit(db.getUnitDao().getFirstUnit());
        product.setCategory(category);
        product.setOrder(1L);
        db.getProductDao().create(product);
        // The price string is stored on the sale item as given, so each item's amount equals its
        // product price.
        db.getSaleItemDao().create(new SaleItem(sale, product, price, true));
    }

    /**
     * A receipt of the sale paid in cash, as the cash screen issues it; returns its id.
     */
    private String issueReceipt(Sale sale) throws Exception {
        // setScale(2) with no rounding mode throws an ArithmeticException if the sum has more than
        // two decimal places.
        BigDecimal sum = db.getSaleItemDao().getSaleSum(sale.getId()).setScale(2);
        // The sum is rounded to whole units and half rounds up. For example, 123.45 becomes
        // 123.00, and toPay minus sum gives the rounding of -0.45.
        BigDecimal toPay = sum.setScale(0, BigDecimal.ROUND_HALF_UP).setScale(2);
        // The whole rounded amount is paid in cash with 0.00 returned, so each issued receipt
        // needs no change.
        eetService.createDemoReceipt(sale.getId(), sum, toPay, toPay.subtract(sum),
                new Payment(db.getPaymentTypeDao().getCashPaymentType(), toPay.toPlainString(), toPay.toPlainString(), "0.00"));
        // The receipt is looked up by sale id once it has been created, and its id is then read
        // again for the return value.
        waitFor(() -> db.getReceiptDao().getReceiptBySaleId(sale.getId()) != null);
        return db.getReceiptDao().getReceiptBySaleId(sale.getId()).getId();
    }

    /**
     * Opens the receipts-to-cancel screen, cancels the newest receipt still offered and confirms.
     */
    private AnnulmentsReceiptsActivity storno() throws Exception {
        stornoScreen = Robolectric.buildActivity(AnnulmentsReceiptsActivity.class).setup();
        AnnulmentsReceiptsActivity activity = stornoScreen.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.receipts_list);
        waitFor(() -> list.getChildCount() > 0);
        // The first row whose cancel button is visible, in list order, is clicked. Rows that are
        // already cancelled have hidden buttons and are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cancel = list.getChildAt(i).findViewById(R.id.cancelReceiptBtn);
            if (cancel.getVisibility() == View.VISIBLE) {
                cancel.performClick();
                break;
            }
        }
        // The positive button of the confirmation dialog starts the cancellation.
        dialog(activity, DoubleButtonDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private static AlertDialog dialog(FragmentActivity activity, Class<?> dialogClass) throws Exception {
        waitFor(() -> {
            // Dialogs are found by a fragment tag equal to the simple name of the dialog class.
            // The wait also needs the dialog to exist and be showing, not just the fragment.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getSimpleName());
            return fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing();
        });
        // The cast fails if the fragment's dialog is not an AlertDialog.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getSimpleName())).getDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent nextActivity(FragmentActivity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns. A later call therefore waits for a
        // new start instead of returning the same one again.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String receiptRows(Intent intent) throws Exception {
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();
        View rows = receipt.findViewById(R.id.receiptRowsHolder);
        // The receipt rows are filled in after setup, so the wait lasts until the BKP row appears.
        waitFor(() -> texts(rows).contains("BKP:"));
        return texts(rows);
    }

    /**
     * The texts are collected depth-first, each followed by a newline. Buttons are TextViews, so
     * their labels are included too. A view that is neither a TextView nor a ViewGroup adds
     * nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Only an exact match on the whole text counts, and the first match in depth-first order wins.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
