/*
 * Drives QuickSaleActivity's calculator keypad by clicking its buttons and reading the result
 * text. It checks operator replacement, trailing and leading operators, a leading decimal point,
 * and that division by zero gives the error string. Expected amounts use the platform's decimal
 * separator, so they hold under any locale. One test pauses the AsyncTask executor so the activity
 * is recreated while its VAT load is still pending.
 */
package com.obdeno.eet;

import android.app.Activity;
import android.widget.TextView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.helpers.NumberHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuickSaleActivityTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(QuickSaleActivity.class).setup().get();
    }

    /**
     * Each character's index in ids selects the button id at the same index, so the two must stay
     * in step. A character missing from ids gives index -1 and an out-of-bounds failure. The
     * result text is read after the last key.
     */
    private String type(String keys) {
        String ids = "0123456789.+-*/=C";
        int[] buttons = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
                R.id.btn8, R.id.btn9, R.id.btnDecimal, R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply,
                R.id.btnDivide, R.id.btnEquals, R.id.btnClear};
        for (char key : keys.toCharArray()) {
            activity.findViewById(buttons[ids.indexOf(key)]).performClick();
        }
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    /**
     * amount("18", "00") gives "18.00" or "18,00", depending on the separator NumberHelper
     * reports.
     */
    private static String amount(String whole, String cents) {
        return whole + NumberHelper.getDecimalSeparator() + cents;
    }

    @Test
    public void computesTheTypedExpressionIgnoringALeadingOperator() {
        // The leading "/" is dropped, and multiplication binds first: 3 * 2 = 6 and 12 + 6 = 18.
        assertEquals(amount("18", "00"), type("/12+3*2="));
        assertEquals("12 + 3 * 2 ", ((TextView) activity.findViewById(R.id.operations)).getText().toString());
    }

    @Test
    public void expressionRules() {
        // an operator replaces the operator before it
        assertEquals(amount("10", "00"), type("5+*2="));
        // a number that starts with a point after an operator gets a leading zero
        assertEquals(amount("5", "50"), type("C5+.5="));
        // a trailing operator is left out of the calculation
        assertEquals(amount("5", "00"), type("C5+="));
        // Typing C, 5, / and 0 ends in the activity's error string rather than a number.
        assertEquals(activity.getString(R.string.error), type("C5/0="));
    }

    @Test
    public void pointAsTheFirstKeyStartsWithZero() {
        // ".5" as the very first input is read as 0.5.
        assertEquals(amount("0", "50"), type(".5="));
    }

    /** A VAT payer's VAT is loaded and shown when the screen is recreated while it loads. */
    @Test
    public void vatIsShownAfterRecreation() throws Exception {
        // With VAT payer on, the screen loads a VAT rate in the background and shows it on btnVat.
        DbHelper.getInstance(activity).getSettingsDao().setSetting("IS_VAT_PAYER", true);
        // AsyncTask work is held on this executor until runAll, so the VAT load is still pending
        // when the activity is recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<QuickSaleActivity> controller = Robolectric.buildActivity(QuickSaleActivity.class).setup();
        controller.recreate();
        // The held load runs only now, after recreation. The recreated activity must still end up
        // showing 21%.
        background.runAll();
        TestSupport.waitFor(() -> "21%".equals(((TextView) controller.get().findViewById(R.id.btnVat)).getText().toString()));
    }
}
