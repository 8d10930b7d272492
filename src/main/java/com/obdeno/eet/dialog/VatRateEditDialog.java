/*
 * Edits a VAT rate as a whole-number percentage from 0 to 100 and passes the new value, with its
 * type, to the target fragment. The OK button's listener is replaced after the dialog is shown.
 * Invalid input then keeps the dialog open with an error instead of closing it.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdeno.eet.R;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.Utils;

public class VatRateEditDialog extends DialogFragment {

    /**
     * The dialog does not interpret type. It returns type unchanged with the new value, so the
     * receiver knows which rate was edited.
     */
    public static VatRateEditDialog newInstance(String title, int type, int rate) {
        VatRateEditDialog frag = new VatRateEditDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("rate", rate);
        args.putInt("type", type);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title", "");
        final int rate = getArguments().getInt("rate");
        final int type = getArguments().getInt("type");

        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_vat_rate_edit, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Utils.hideKeyboard(dialogView);
                            }
                        }
                ).create();

        // The inflated field and the dialog buttons can only be looked up after the dialog is
        // shown, so all the wiring happens here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final EditText vatRate = (EditText) dialog.findViewById(R.id.vatRate);
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                vatRate.setText(String.valueOf(rate));
                // Selecting the old rate lets typing replace it directly.
                vatRate.selectAll();
                Utils.showKeyboard(getActivity());

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = vatRate.getText().toString();
                        // Text rejected by NumberHelper gets the error and is never parsed, so
                        // parseInt runs only on text that passed this check.
                        if (!NumberHelper.isDigitsOnly(value)) {
                            vatRate.setError(getString(R.string.value_has_to_be_number_btw_0_100));
                        } else {
                            int valueNum = Integer.parseInt(value);
                            // The bounds are inclusive: 0 and 100 are accepted, while 101 shows
                            // the error and keeps the dialog open.
                            if (valueNum < 0 || valueNum > 100) {
                                vatRate.setError(getString(R.string.value_has_to_be_number_btw_0_100));
                            } else {
                                // The keyboard is hidden and the dialog dismissed before the
                                // receiver is called. If no target implements Callbacks, the value
                                // is dropped silently.
                                Utils.hideKeyboard(vatRate);
                                dialog.dismiss();
                                if (getTargetFragment() instanceof Callbacks) {
                                    ((Callbacks) getTargetFragment()).onVatChanged(type, valueNum);
                                }
                            }
                        }
                    }
                });
            }
        });

        return dialog;
    }

    public interface Callbacks {
        void onVatChanged(int type, int value);
    }
}
