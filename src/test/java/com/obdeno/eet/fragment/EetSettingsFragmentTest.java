package com.obdeno.eet.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.obdeno.eet.R;
import com.obdeno.eet.TestSupport;
import com.obdeno.eet.database.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * StringEditDialog's required, pattern and validate rules, through EetSettingsFragment's own
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EetSettingsFragmentTest {

    private EetSettingsFragment fragment;
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new EetSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        db = DbHelper.getInstance(activity);
        TestSupport.waitFor(() -> fragment.settings != null);
    }

    /**
     * Opens the row's dialog, types the value and presses OK; returns the field's error, null when
     * the value was accepted.
     */
    private CharSequence enter(int rowId, String dialogTag, String value) throws Exception {
        fragment.rootView.findViewById(rowId).performClick();
        TestSupport.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag(dialogTag) != null);
        DialogFragment dialogFragment = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(dialogTag);
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        EditText field = (EditText) dialog.findViewById(android.support.v7.appcompat.R.id.custom).findFocus();
        field.setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CharSequence error = field.getError();
        if (error == null) {
            assertFalse(dialog.isShowing());
            TestSupport.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag(dialogTag) == null);
        } else {
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            fragment.getChildFragmentManager().beginTransaction().remove(dialogFragment).commitNow();
        }
        return error;
    }

    @Test
    public void requiredValueAndWholePattern() throws Exception {
        assertNotNull(enter(R.id.itemEetDic, "StringEditDialog", "CZ123"));
        assertNotNull(enter(R.id.itemEetDic, "StringEditDialog", ""));
        assertEquals("CZ1212121218", db.getSettingsDao().getSetting("EET_DIC_POPLATNIKA"));
        assertNull(enter(R.id.itemEetDic, "StringEditDialog", "CZ12345678"));
        assertEquals("CZ12345678", db.getSettingsDao().getSetting("EET_DIC_POPLATNIKA"));

        // not required: an empty value is accepted
        assertNull(enter(R.id.itemEetDicPoverujiciho, "StringEditDialog", ""));
        assertEquals("", db.getSettingsDao().getSetting("EET_DIC_POVERUJICIHO_POPLATNIKA"));

        // the unanchored "\\d+" has to match the whole value
        assertNotNull(enter(R.id.itemEetCisloUctenky, "StringEditDialog", "12a"));
        assertEquals("1", db.getSettingsDao().getSetting("EET_PORADOVE_CISLO_UCTENKY"));
    }

    @Test
    public void validateRunsAfterThePattern() throws Exception {
        String dialog = "EetReceiptNoLengthEditDialog";
        // refused by the pattern before the dialog's own check parses it
        assertNotNull(enter(R.id.itemEetDelkaCislaUctenky, dialog, "x"));
        // the empty prefix and 21 digits pass 20 characters
        assertNotNull(enter(R.id.itemEetDelkaCislaUctenky, dialog, "21"));
        assertNull(enter(R.id.itemEetDelkaCislaUctenky, dialog, "20"));
        assertEquals("20", db.getSettingsDao().getSetting("EET_DELKA_CISLA_UCTENKY"));
    }
}
