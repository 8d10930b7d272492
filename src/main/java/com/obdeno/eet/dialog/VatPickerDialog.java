/*
 * Lists the Vat entries passed in through the arguments and passes the tapped entry to the hosting
 * activity. The same list object supplies both the rows and the click lookup, so the indexes
 * match.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.obdeno.eet.R;
import com.obdeno.eet.models.Vat;

import java.util.ArrayList;

public class VatPickerDialog extends DialogFragment {

    public static VatPickerDialog newInstance(ArrayList<Vat> vatList) {
        VatPickerDialog dialog = new VatPickerDialog();
        Bundle args = new Bundle();
        // Stored as a parcelable list so the entries survive fragment re-creation with the
        // arguments.
        args.putParcelableArrayList("VAT_LIST", vatList);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<Vat> vatList = getArguments().getParcelableArrayList("VAT_LIST");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.select_vat_rate))
                .setAdapter(
                        new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vatList),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the activity is told; a target fragment is never asked.
                                if (getActivity() instanceof Callbacks) {
                                    ((Callbacks) getActivity()).onVatSelected(vatList.get(which));
                                }
                            }
                        }
                )
                .setNeutralButton(getResources().getString(R.string.zrusit), null)
                .create();

        return dialog;
    }

    public interface Callbacks {
        void onVatSelected(Vat vat);
    }

}
