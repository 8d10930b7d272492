/*
 * Shows the category colours as a three-column grid inside an alert dialog and passes the chosen
 * colour string to the hosting activity. The AlertDialog is created before the grid adapter so
 * that the adapter's callback can capture it and close it after a pick.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.obdeno.eet.R;
import com.obdeno.eet.adapter.ColorsAdapter;
import com.obdeno.eet.models.ProductCategory;

public class ColorPickerDialog extends DialogFragment {

    public ColorPickerDialog() {
    }

    public static ColorPickerDialog newInstance() {
        return new ColorPickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_color_picker, null);
        // Declared final so the colour callback below can dismiss it. The colours sit in a custom
        // RecyclerView, not an AlertDialog list, so a pick does not close the dialog by itself.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.vyberte_barvu_kategorie))
                .setView(dialogView)
                .setNeutralButton(getResources().getString(R.string.zrusit), null)
                .create();

        RecyclerView colorList = (RecyclerView) dialogView.findViewById(R.id.colorList);
        colorList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        colorList.setAdapter(new ColorsAdapter(getActivity(), ProductCategory.getCategoriesColors(), new ColorsAdapter.Callbacks() {
            @Override
            public void onColorSelected(String color) {
                // This picker reports to the hosting activity rather than to a target fragment.
                if (getActivity() instanceof Callbacks) {
                    ((Callbacks) getActivity()).onColorSelected(color);
                }

                // The dialog closes even when the activity does not implement Callbacks; in that
                // case the pick is simply lost.
                dialog.dismiss();
            }
        }));

        return dialog;
    }

    public interface Callbacks {
        void onColorSelected(String color);
    }
}
