/*
 * Hosts EetSettingsFragment alone in a plain AppCompatActivity and enters values through its edit
 * dialogs to check which ones are refused and what is stored. setUp waits for the fragment's
 * settings field before any row is clicked. enter drives one dialog from click to close and leaves
 * no dialog fragment behind, so the next call finds a new one by tag. The seeded values,
 * CZ1212121218 for EET_DIC_POPLATNIKA and 7 for EET_DELKA_CISLA_UCTENKY, are what a refused entry
 * must leave in place.
 */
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
        // Rows are clicked only after the fragment has filled settings.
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
        // The edit text is taken as the focused view inside the dialog's custom panel, so it must
        // hold focus when the dialog opens.
        EditText field = (EditText) dialog.findViewById(android.support.v7.appcompat.R.id.custom).findFocus();
        field.setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CharSequence error = field.getError();
        if (error == null) {
            // An accepted value closes the dialog at once, but its fragment is removed later,
            // hence the wait.
            assertFalse(dialog.isShowing());
            TestSupport.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag(dialogTag) == null);
        } else {
            assertTrue(dialog.isShowing());
            // A refused value keeps the dialog open; dismissing it and removing its fragment with
            // commitNow frees the tag before the next enter call looks it up.
            dialog.dismiss();
            fragment.getChildFragmentManager().beginTransaction().remove(dialogFragment).commitNow();
        }
        return error;
    }

    /** An empty value: refused where required, taken where optional or where the pattern allows it. */
    @Test
    public void emptyValues() throws Exception {
        // A required field refuses empty input with the value_required text and keeps the seeded
        // value.
        assertEquals(fragment.getString(R.string.value_required), enter(R.id.itemEetDic, "StringEditDialog", "").toString());
        assertEquals("CZ1212121218", db.getSettingsDao().getSetting("EET_DIC_POPLATNIKA"));

        assertNull(enter(R.id.itemEetDicPoverujiciho, "StringEditDialog", ""));
        assertEquals("", db.getSettingsDao().getSetting("EET_DIC_POVERUJICIHO_POPLATNIKA"));

        String prefixDialog = "EetReceiptPrefixEditDialog";
        // Storing A- first makes the empty entry below a real change, so reading back an empty
        // string proves that the empty prefix was accepted and stored.
        assertNull(enter(R.id.itemEetPrefixUctenky, prefixDialog, "A-"));
        assertEquals("A-", db.getSettingsDao().getSetting("EET_PREFIX_UCTENKY"));
        assertNull(enter(R.id.itemEetPrefixUctenky, prefixDialog, ""));
        assertEquals("", db.getSettingsDao().getSetting("EET_PREFIX_UCTENKY"));
    }

    @Test
    public void validateRunsAfterThePattern() throws Exception {
        // refused by the pattern before the dialog's own check parses it
        assertNotNull(enter(R.id.itemEetDelkaCislaUctenky, "EetReceiptNoLengthEditDialog", "x"));
        // The refused x leaves the seeded length of 7.
        assertEquals("7", db.getSettingsDao().getSetting("EET_DELKA_CISLA_UCTENKY"));
    }
}
