/*
 * Walks the first-start wizard end to end under Robolectric. Company details are typed through
 * edit dialogs. The VAT step switches VAT on and takes a base rate, and the payments step enables
 * cash and card. The last "next" stores everything and hands over to MainActivity. The database is
 * reset first, so the first start finds no settings. The final start then checks that the stored
 * "init settings run" flag sends later starts to the sale screen. Steps must run in wizard order,
 * because each "next" replaces the fragment shown in R.id.container.
 */
package com.obdeno.eet;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.database.dao.SettingsDao;
import com.obdeno.eet.dialog.StringEditDialog;
import com.obdeno.eet.dialog.VatRateEditDialog;
import com.obdeno.eet.fragment.InitialCompanySettingsFragment;
import com.obdeno.eet.fragment.InitialPaymentsSettingsFragment;
import com.obdeno.eet.fragment.InitialVatSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obdeno.eet.TestSupport.waitFor;
import static com.obdeno.eet.UiSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Before
    public void setUp() throws Exception {
        // Each test must begin with no stored settings; otherwise start() would return
        // MainActivity, as it does at the end of this test, and the wizard checks would fail.
        TestSupport.resetDatabase();
    }

    @Test
    public void firstStartGoesThroughTheWizardToTheSaleScreenAndLaterStartsSkipIt() throws Exception {
        InitialSettingsActivity wizard = start();
        Fragment company = shown(wizard, R.id.container, InitialCompanySettingsFragment.class);
        View rows = company.getView();
        // Only the first entry's helper result is asserted. The other fields are typed the same
        // way and then verified on screen by the shows(...) checks below.
        assertNull(type(company, R.id.itemCompanyName, StringEditDialog.class, "Pekárna U Mlýna"));
        type(company, R.id.itemCompanyAddrStreet, StringEditDialog.class, "Mlýnská 12");
        type(company, R.id.itemCompanyAddrTown, StringEditDialog.class, "Tábor");
        type(company, R.id.itemCompanyId, StringEditDialog.class, "25123456");
        // The values are read back from the company fragment's rows. These checks confirm that
        // each dialog's text reached its row on screen.
        shows(rows, R.id.companyNameValue, "Pekárna U Mlýna");
        shows(rows, R.id.companyAddrStreetValue, "Mlýnská 12");
        shows(rows, R.id.companyAddrTownValue, "Tábor");
        shows(rows, R.id.companyIdValue, "25123456");
        // The database exists now, but until the wizard is finished a start opens it again.
        assertTrue(start() instanceof InitialSettingsActivity);

        // The "next" button belongs to the wizard activity, not the fragment, and clicking it
        // swaps the VAT step into R.id.container.
        wizard.findViewById(R.id.next).performClick();
        Fragment vat = shown(wizard, R.id.container, InitialVatSettingsFragment.class);
        // The VAT step is no SettingsFragment: its spinner shows until its settings are loaded.
        waitFor(() -> vat.getView().findViewById(R.id.progressSpinner).getVisibility() == View.GONE);
        // Turning the VAT payer switch on is what makes the rate rows appear, which the next line
        // waits for; the base rate cannot be tapped before that.
        vat.getView().findViewById(R.id.vatPayerSwitch).performClick();
        waitFor(() -> vat.getView().findViewById(R.id.vatRates).getVisibility() == View.VISIBLE);
        // A rate over 100 is refused and the dialog stays open; 21 is taken.
        vat.getView().findViewById(R.id.itemBaseVat).performClick();
        AlertDialog rate = dialog(vat, VatRateEditDialog.class);
        EditText rateEdit = (EditText) rate.findViewById(R.id.vatRate);
        rateEdit.setText("210");
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(rate.isShowing());
        rateEdit.setText("21");
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rate typed as 21 is shown as "21%". At the end it is checked in storage as the
        // fraction "0.21" through getZakladni().
        shows(vat.getView(), R.id.baseVatValue, "21%");

        wizard.findViewById(R.id.next).performClick();
        Fragment paymentsStep = shown(wizard, R.id.container, InitialPaymentsSettingsFragment.class);
        loaded(paymentsStep);
        View payments = paymentsStep.getView();
        // The label is checked before tapping, to confirm that the row under this id really is the
        // cash switch.
        shows(payments, R.id.paymentCashSwitch, "Hotovost");
        payments.findViewById(R.id.paymentCashSwitch).performClick();
        // Each tap reloads the settings; the card tap waits for that, as a stale load resets the switch.
        waitFor(() -> payments.findViewById(R.id.progressSpinner).getVisibility() == View.GONE);
        payments.findViewById(R.id.paymentCardSwitch).performClick();
        // This third "next" ends the wizard. The assertions below read what it stored.
        wizard.findViewById(R.id.next).performClick();

        // A DAO is taken from the DbHelper singleton, so the checks read the same database the
        // wizard wrote.
        SettingsDao settings = DbHelper.getInstance(wizard).getSettingsDao();
        assertTrue(wizard.isFinishing());
        assertTrue(settings.isInitSettingsRun());
        assertTrue(settings.getSettingBoolean("IS_VAT_PAYER"));
        assertTrue(settings.getSettingBoolean("IS_CASH_PAYMENT_ENABLED"));
        assertTrue(settings.getSettingBoolean("IS_CARD_PAYMENT_ENABLED"));
        assertEquals("0.21", DbHelper.getInstance(wizard).getVatDao().getZakladni().getRate());
        // follow gives the activity the finishing wizard started, and it must be the sale screen,
        // MainActivity.
        assertTrue(follow(wizard) instanceof MainActivity);

        // With the wizard completed and its flag stored, a fresh start goes straight to
        // MainActivity.
        assertTrue(start() instanceof MainActivity);
    }
}
