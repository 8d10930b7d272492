/*
 * Drives the settings screens end to end under Robolectric, reaching them as a user does:
 * StartActivity leads to MainActivity, whose settings menu item opens SettingsActivity, and each
 * test then works inside one section fragment of it. Every test starts on a fresh database, and
 * the settings DAO kept in dao both seeds values before any screen opens and checks what the
 * screens saved. Dialogs are looked up by their class's simple name in the section's child
 * fragment manager, so a test waits for a dialog to go away before it opens the next one of the
 * same kind. The settings field holds the current test's SettingsActivity; only open sets it, and
 * the logo and payment tests use it after opening.
 */
package com.obdeno.eet;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.database.dao.SettingsDao;
import com.obdeno.eet.dialog.BluetoothDevicePickerDialog;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.EetModePickerDialog;
import com.obdeno.eet.dialog.EetReceiptNoLengthEditDialog;
import com.obdeno.eet.dialog.EetReceiptPrefixEditDialog;
import com.obdeno.eet.dialog.PhotoIntentPickerDialog;
import com.obdeno.eet.dialog.StringEditDialog;
import com.obdeno.eet.models.FileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import static com.obdeno.eet.TestSupport.waitFor;
import static com.obdeno.eet.UiSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsDao dao;
    /**
     * Null until open runs in the current test.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // Drops the cached DbHelper so the getInstance call below builds a new database instead of
        // reusing the previous test's one.
        TestSupport.resetDatabase();
        dao = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getSettingsDao();
        dao.setInitSettingsRun(true);
        // Both payments start enabled, so the payment test can switch only card off and still
        // expect the cash button.
        dao.setSetting("IS_CASH_PAYMENT_ENABLED", true);
        dao.setSetting("IS_CARD_PAYMENT_ENABLED", true);
    }

    /**
     * Returns the fragment in the given container of SettingsActivity once it has a view; call it
     * before anything reads settings.
     */
    private Fragment open(int section) throws Exception {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = follow(main);
        return shown(settings, section, Fragment.class);
    }

    /** Each EET field refuses a wrong value and keeps a good one. */
    @Test
    public void eetFieldsAreValidatedAndTheModesAreSet() throws Exception {
        Fragment eet = open(R.id.eetSettings);
        // Each row holds a setting key, a value the dialog must refuse and a value it must accept;
        // rows line up by index with the rows and dialogs arrays below.
        String[][] fields = {
                {"EET_DIC_POPLATNIKA", "CZ123", "CZ12345678"},
                {"EET_DIC_POVERUJICIHO_POPLATNIKA", "CZ1", "CZ87654321"},
                {"EET_OZNACENI_PROVOZOVNY", "0", "11"},
                {"EET_OZNACENI_POKLADNIHO_ZARIZENI", "Pokladna č. 1", "Pokladna 1"},
                {"EET_PORADOVE_CISLO_UCTENKY", "1a", "100"},
                {"EET_DELKA_CISLA_UCTENKY", "21", "8"},
                // With a number of 8 digits the prefix may have 12 characters.
                {"EET_PREFIX_UCTENKY", "PRODEJNA-2017", "PRODEJNA-17"},
        };
        int[] rows = {R.id.itemEetDic, R.id.itemEetDicPoverujiciho, R.id.itemEetProvozovna, R.id.itemEetPokladna,
                R.id.itemEetCisloUctenky, R.id.itemEetDelkaCislaUctenky, R.id.itemEetPrefixUctenky};
        Class<?>[] dialogs = {StringEditDialog.class, StringEditDialog.class, StringEditDialog.class, StringEditDialog.class,
                StringEditDialog.class, EetReceiptNoLengthEditDialog.class, EetReceiptPrefixEditDialog.class};
        // For each field, the refused value leaves the stored setting unchanged and the accepted
        // one is stored verbatim. The length row comes before the prefix row, so the prefix is
        // checked against the length of 8 just saved: PRODEJNA-2017 has 13 characters and is
        // refused, while PRODEJNA-17 has 11 and is kept.
        for (int i = 0; i < rows.length; i++) {
            String before = dao.getSetting(fields[i][0]);
            assertNotNull(fields[i][1], type(eet, rows[i], dialogs[i], fields[i][1]));
            assertEquals(before, dao.getSetting(fields[i][0]));
            assertNull(fields[i][2], type(eet, rows[i], dialogs[i], fields[i][2]));
            assertEquals(fields[i][2], dao.getSetting(fields[i][0]));
        }
        shows(eet.getView(), R.id.eetDicValue, "CZ12345678");
        shows(eet.getView(), R.id.eetPrefixUctenkyValue, "PRODEJNA-17");

        // The simplified mode needs a confirmation: "Ne" keeps the normal mode, "Ano" switches.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            eet.getView().findViewById(R.id.itemEetRezimTrzby).performClick();
            // Position 1 picks the second entry of the mode list, which brings up the
            // confirmation.
            dialog(eet, EetModePickerDialog.class).getListView().performItemClick(null, 1, 1);
            dialog(eet, DoubleButtonDialog.class).getButton(button).performClick();
            // Waiting until the confirmation's fragment is gone keeps the next pass's lookup by
            // tag from returning this same dialog.
            waitFor(() -> eet.getChildFragmentManager().findFragmentByTag("DoubleButtonDialog") == null);
            // BUTTON_NEGATIVE leaves 0 and BUTTON_POSITIVE stores 1; the negative pass runs first,
            // so the screen ends in the mode checked below.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "1" : "0", dao.getSetting("EET_REZIM_TRZBY"));
        }
        shows(eet.getView(), R.id.eetRezimTrzbyValue, "Zjednodušený");

        // A single click is expected to leave this setting true.
        eet.getView().findViewById(R.id.eetOverovaciModSwitch).performClick();
        assertTrue(dao.getSettingBoolean("EET_OVEROVACI_MOD"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void companyLogoComesFromTheGallery() throws Exception {
        Fragment company = open(R.id.companySettings);
        // Registers one app for the gallery intent, so the started activity can later be matched
        // by its class name.
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "com.example.gallery";
        galleryApp.activityInfo.name = "com.example.gallery.Pick";
        galleryApp.nonLocalizedLabel = "Galerie";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        // A 200 by 100 all-red PNG is served for the picked URI; NATIVE graphics mode lets the
        // encoding here and the drawing below produce real pixels.
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        shadowOf(settings.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        // Without the storage permission the pick only asks for it; once granted it opens the gallery.
        loaded(company);
        for (int attempt = 0; attempt < 2; attempt++) {
            company.getView().findViewById(R.id.itemCompanyImage).performClick();
            dialog(company, PhotoIntentPickerDialog.class).getListView().performItemClick(null, 0, 0);
            waitFor(() -> company.getChildFragmentManager().findFragmentByTag("PhotoIntentPickerDialog") == null);
            // Granted after the first attempt, so only the second attempt reaches the gallery.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.example.gallery.Pick", pick.getComponent().getClassName());
        // Delivers the picked URI as the gallery's result; the logo's file id is saved
        // asynchronously, hence the waits below.
        shadowOf(settings).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));

        ImageView logo = company.getView().findViewById(R.id.companyImage);
        waitFor(() -> dao.getSetting("COMPANY_LOGO_FILE_ID") != null);
        FileModel stored = DbHelper.getInstance(settings).getFileDao().getById(dao.getSetting("COMPANY_LOGO_FILE_ID"));
        assertTrue(stored.getFile(settings).length() > 0);
        // Polls until the view has been drawn with red at its centre, which shows that the picked
        // image, not an empty view, is displayed.
        waitFor(() -> {
            Bitmap shown = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888);
            logo.draw(new Canvas(shown));
            return shown.getPixel(logo.getWidth() / 2, logo.getHeight() / 2) == Color.RED;
        });
    }

    @Test
    public void printerIsPickedFromThePairedDevices() throws Exception {
        // The device is bonded before the section opens, so the picker lists it as its only entry,
        // at position 0.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Tiskárna EET");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        Fragment print = open(R.id.printSettings);
        // Before any choice, the printer name reads Žádná.
        shows(print.getView(), R.id.printerName, "Žádná");

        print.getView().findViewById(R.id.itemChoosePrinter).performClick();
        dialog(print, BluetoothDevicePickerDialog.class).getListView().performItemClick(null, 0, 0);
        shows(print.getView(), R.id.printerName, "Tiskárna EET");
        assertEquals("00:11:22:33:44:55", dao.getSetting("BT_PRINTER_ADDRESS"));
    }

    @Test
    public void aPaymentSwitchedOffHasNoButtonOnThePaymentScreen() throws Exception {
        Fragment payments = open(R.id.paymentsSettings);
        loaded(payments);
        // The switch starts checked because setUp enabled card payments; waiting lets the loaded
        // value be applied before the click turns it off.
        waitFor(() -> ((android.widget.Switch) payments.getView().findViewById(R.id.paymentCardSwitch)).isChecked());
        payments.getView().findViewById(R.id.paymentCardSwitch).performClick();
        settings.finish();

        MainActivity main = start();
        // Completing the sale opens PaymentActivity, which should offer only the payment types
        // still enabled.
        shown(main, R.id.saleItems, Fragment.class).getView().findViewById(R.id.completeSale).performClick();
        PaymentActivity payment = follow(main);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.paymentCashButtonHolder).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.paymentCardButtonHolder).getVisibility());
    }
}
