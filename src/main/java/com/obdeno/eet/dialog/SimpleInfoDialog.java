/*
 * Dialog fragment whose title and message travel in its arguments Bundle, so they survive the
 * fragment being recreated; onCreateDialog reads them back and shows an alert.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obdeno.eet.R;

/**
 * Message with a title and one OK button that only closes it.
 */
public class SimpleInfoDialog extends DialogFragment {

    public static SimpleInfoDialog newInstance(String title, String message) {
        SimpleInfoDialog frag = new SimpleInfoDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments fall back to empty text, and with a null listener the OK button does
        // nothing but close the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title", ""))
                .setMessage(getArguments().getString("message", ""))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
