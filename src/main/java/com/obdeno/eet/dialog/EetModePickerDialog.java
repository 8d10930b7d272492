/*
 * Lists the two EET modes by their localized display text and passes the chosen mode's code to the
 * target fragment. Two lists, codes and display values, are kept in the same order. The clicked
 * row index then picks the matching code.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.obdeno.eet.R;
import com.obdeno.eet.models.EetReceipt;

import java.util.Arrays;
import java.util.List;

public class EetModePickerDialog extends DialogFragment {

    public EetModePickerDialog() {
    }

    public static EetModePickerDialog newInstance() {
        return new EetModePickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order here must match the display list on the next line. Index 0 is REZIM_BEZNY and
        // index 1 is REZIM_ZJEDNODUSENY in both lists.
        final List<String> modesCodes = Arrays.asList(EetReceipt.REZIM_BEZNY, EetReceipt.REZIM_ZJEDNODUSENY);
        final List<String> modesDisplayValues = Arrays.asList(EetReceipt.convertEetModeToDisplayValue(getContext(), EetReceipt.REZIM_BEZNY), EetReceipt.convertEetModeToDisplayValue(getContext(), EetReceipt.REZIM_ZJEDNODUSENY));
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.select_eet_mode))
                .setAdapter(
                        new ArrayAdapter<>(getContext(), R.layout.spinner_item, modesDisplayValues),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a target fragment that implements Callbacks is told.
                                // Otherwise the tap just closes the list.
                                if (getTargetFragment() instanceof Callbacks) {
                                    ((Callbacks) getTargetFragment()).onModeSelected(modesCodes.get(which));
                                }
                            }
                        }
                )
                .setNeutralButton(getResources().getString(R.string.zrusit), null)
                .create();

        return dialog;
    }

    public interface Callbacks {
        void onModeSelected(String mode);
    }
}
