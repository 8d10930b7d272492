/*
 * Shows a notice that cannot be cancelled, with one button. Once the dialog is shown, tapping its
 * message text opens a web page. The id, title and routing flag are kept in the fragment arguments
 * so they survive re-creation. The button reports the id either to the activity or to the target
 * fragment, and isFromActivity decides which.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.eet.R;
import com.obdeno.eet.helpers.IntentHelper;
import com.obdeno.eet.log.AppLog;

public class DemoDialog extends DialogFragment {

    /**
     * The id lets one receiver tell several dialogs apart. isFromActivity decides whether the
     * hosting activity or the target fragment set by the caller receives the result.
     */
    public static DemoDialog newInstance(int id, boolean isFromActivity, String title) {
        DemoDialog frag = new DemoDialog();

        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putBoolean("isFromActivity", isFromActivity);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment applies its own cancelable flag over the dialog's, so it is cleared here too.
        setCancelable(false);
        // These values are read back from the arguments instead of fields because the framework
        // re-creates the fragment through its no-argument constructor and restores only the
        // arguments.
        String title = getArguments().getString("title");
        String message = getString(R.string.demo_dialog_message);
        String buttonTitle = getString(R.string.ok);
        final int id = getArguments().getInt("id");
        final boolean isFromActivity = getArguments().getBoolean("isFromActivity");

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(buttonTitle,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // If isFromActivity is false and no target fragment was set,
                                // getTargetFragment() returns null, the instanceof check fails and
                                // the click is dropped.
                                if (isFromActivity) {
                                    if (getActivity() instanceof DemoDialogResult) {
                                        ((DemoDialogResult) getActivity()).onDialogButtonClicked(id);
                                    }
                                } else {
                                    if (getTargetFragment() instanceof DemoDialogResult) {
                                        ((DemoDialogResult) getTargetFragment()).onDialogButtonClicked(id);
                                    }
                                }
                            }
                        }
                )
                .setCancelable(false)
                .create();
        // The message TextView can only be looked up once the dialog is shown, so its click
        // listener is attached in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView messageTxt = (TextView) alertDialog.findViewById(android.R.id.message);
                messageTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting the browser intent can fail, for example when no app handles
                        // it. The error is logged and the user sees a toast instead of a crash.
                        try {
                            Intent intent = IntentHelper.newWebOpenIntent("http://www.pos-vendor.example");
                            startActivity(intent);
                        } catch (Exception e) {
                            AppLog.logError(e);
                            Toast.makeText(getContext(), R.string.open_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        return alertDialog;
    }

    public interface DemoDialogResult {
        void onDialogButtonClicked(int id);
    }
}
