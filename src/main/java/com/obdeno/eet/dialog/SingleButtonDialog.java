/*
 * Shows a message dialog that cannot be cancelled, with one button. The button reports the
 * caller's id and an optional data Bundle to the activity or the target fragment, as
 * isFromActivity chooses. The arguments hold every value, so a re-created fragment rebuilds the
 * same dialog.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class SingleButtonDialog extends DialogFragment {

    /**
     * Overload for callers that have no extra data. The receiver gets null as data.
     */
    public static SingleButtonDialog newInstance(int id, String title, String message, String buttonTitle, boolean isFromActivity) {
        return newInstance(id, title, message, buttonTitle, isFromActivity, null);
    }

    public static SingleButtonDialog newInstance(int id, String title, String message, String buttonTitle, boolean isFromActivity, Bundle data) {
        SingleButtonDialog frag = new SingleButtonDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("buttonTitle", buttonTitle);
        args.putInt("id", id);
        args.putBoolean("isFromActivity", isFromActivity);
        args.putBundle("data", data);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment applies its own cancelable flag over the dialog's, so it is cleared here too.
        setCancelable(false);
        // A missing or null string becomes empty here instead of null.
        String title = getArguments().getString("title", "");
        String message = getArguments().getString("message", "");
        String buttonTitle = getArguments().getString("buttonTitle", "");
        final int id = getArguments().getInt("id");
        final boolean isFromActivity = getArguments().getBoolean("isFromActivity");
        // This is null when the five-argument overload was used. It is returned untouched to the
        // receiver.
        final Bundle data = getArguments().getBundle("data");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(buttonTitle,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // For example, with isFromActivity true and an activity that does
                                // not implement SingleButtonDialogResult, the dialog closes and no
                                // callback is made.
                                if (isFromActivity) {
                                    if (getActivity() instanceof SingleButtonDialogResult) {
                                        ((SingleButtonDialogResult) getActivity()).onDialogButtonClicked(id, data);
                                    }
                                } else {
                                    if (getTargetFragment() instanceof SingleButtonDialogResult) {
                                        ((SingleButtonDialogResult) getTargetFragment()).onDialogButtonClicked(id, data);
                                    }
                                }
                            }
                        }
                )
                .setCancelable(false)
                .create();
    }


    /**
     * Because this dialog cannot be cancelled, this callback is the only exit a receiver can
     * observe.
     */
    public interface SingleButtonDialogResult {
        void onDialogButtonClicked(int id, Bundle data);
    }

}
