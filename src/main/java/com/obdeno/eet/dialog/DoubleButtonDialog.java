/*
 * Shows a confirmation dialog that cannot be cancelled, with a positive and a negative button,
 * built from strings and flags stored in the fragment arguments. Each button sends back the
 * caller's id and an optional data Bundle unchanged. The receiver can then tell which question was
 * answered and get back any context it attached. isFromActivity chooses the hosting activity or
 * the target fragment as the receiver. A receiver that does not implement DoubleButtonDialogResult
 * is not called, but the dialog still closes.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class DoubleButtonDialog extends DialogFragment {

    /**
     * Overload for callers that have no extra data. The receiver then gets a null Bundle in both
     * callbacks.
     */
    public static DoubleButtonDialog newInstance(int id,
                                                 String title,
                                                 String message,
                                                 String positiveButtonTitle,
                                                 String negativeButtonTitle,
                                                 boolean isFromActivity) {

        return newInstance(id, title, message, positiveButtonTitle, negativeButtonTitle, isFromActivity, null);
    }

    /**
     * The dialog stores data as it is and does not read it. It only hands the Bundle back to
     * whichever button callback fires.
     */
    public static DoubleButtonDialog newInstance(int id,
                                                 String title,
                                                 String message,
                                                 String positiveButtonTitle,
                                                 String negativeButtonTitle,
                                                 boolean isFromActivity,
                                                 Bundle data) {
        DoubleButtonDialog frag = new DoubleButtonDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveButtonTitle", positiveButtonTitle);
        args.putString("negativeButtonTitle", negativeButtonTitle);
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
        // The two-argument getString returns the default when the key is missing or its value is
        // null, so a null title, message or button label becomes an empty string.
        String title = getArguments().getString("title", "");
        String message = getArguments().getString("message", "");
        String positiveButtonTitle = getArguments().getString("positiveButtonTitle", "");
        String negativeButtonTitle = getArguments().getString("negativeButtonTitle", "");
        final int id = getArguments().getInt("id");
        final boolean isFromActivity = getArguments().getBoolean("isFromActivity");
        // This is null when the six-argument overload was used.
        final Bundle data = getArguments().getBundle("data");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonTitle,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The receiver kind is fixed when the dialog is created. For
                                // example, with isFromActivity true, a target fragment is ignored
                                // even if it implements the interface.
                                if (isFromActivity) {
                                    if (getActivity() instanceof DoubleButtonDialogResult) {
                                        ((DoubleButtonDialogResult) getActivity()).onPositiveButtonClicked(id, data);
                                    }
                                } else {
                                    if (getTargetFragment() instanceof DoubleButtonDialogResult) {
                                        ((DoubleButtonDialogResult) getTargetFragment()).onPositiveButtonClicked(id, data);
                                    }
                                }
                            }
                        }
                )
                .setNegativeButton(negativeButtonTitle,
                        new DialogInterface.OnClickListener() {
                            // This uses the same routing as the positive button; only the callback
                            // method differs.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (isFromActivity) {
                                    if (getActivity() instanceof DoubleButtonDialogResult) {
                                        ((DoubleButtonDialogResult) getActivity()).onNegativeButtonClicked(id, data);
                                    }
                                } else {
                                    if (getTargetFragment() instanceof DoubleButtonDialogResult) {
                                        ((DoubleButtonDialogResult) getTargetFragment()).onNegativeButtonClicked(id, data);
                                    }
                                }
                            }
                        }
                )
                .setCancelable(false)
                .create();
    }

    /**
     * Back press and outside touches cannot dismiss this dialog. When the receiver implements this
     * interface, one of these two callbacks is therefore the only outcome.
     */
    public interface DoubleButtonDialogResult {
        void onPositiveButtonClicked(int id, Bundle data);

        void onNegativeButtonClicked(int id, Bundle data);
    }

}
