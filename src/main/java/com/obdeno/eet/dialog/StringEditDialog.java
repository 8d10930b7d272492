/*
 * Single-line text editor in an alert dialog. newInstance packs the key, title, starting value,
 * required flag and an optional regular expression into the arguments, and onCreateDialog reads
 * them back. Once the dialog shows, a custom OK handler checks the entered text. It then either
 * marks the field with an error and stays open, or closes the dialog and reports the key and text
 * to the target fragment. Subclasses can add their own check by overriding validate.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdeno.eet.R;
import com.obdeno.eet.helpers.Utils;

/**
 * Edits one text value and returns it, together with its key, to the target fragment. A required
 * value may be empty only where the given pattern matches the empty value, and a given pattern
 * must match the whole value.
 */
public class StringEditDialog extends DialogFragment {

    public static StringEditDialog newInstance(String key, String title, String value, boolean required) {
        // Without a pattern only the required flag decides: empty text is refused when required,
        // and any non-empty text goes on to validate.
        return newInstance(key, title, value, required, null);
    }

    public static StringEditDialog newInstance(String key, String title, String value, boolean required, String pattern) {
        StringEditDialog frag = new StringEditDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("key", key);
        args.putString("value", value);
        args.putBoolean("required", required);
        // A null pattern is stored as is and means no pattern check.
        args.putString("pattern", pattern);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title", "");
        final String key = getArguments().getString("key");
        final String value = getArguments().getString("value");
        final boolean required = getArguments().getBoolean("required");
        final String pattern = getArguments().getString("pattern");

        // The field is built in code, so the dialog's view is this one field.
        final EditText editText = new EditText(getContext());
        editText.setSingleLine(true);

        // OK is rewired in onShow, so a refused value keeps the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Utils.hideKeyboard(editText);
                            }
                        }
                ).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only after the dialog is shown, which is why the
                // handler is attached here and not through the builder.
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // The starting text is set and fully selected on each show, so typing replaces it
                // at once.
                editText.setText(value);
                editText.selectAll();

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newValue = editText.getText().toString();
                        // Empty text is refused only when required, unless the pattern accepts the
                        // empty string. For example, required with pattern \d* lets empty text
                        // through, while required with no pattern shows value_required.
                        if (TextUtils.isEmpty(newValue)) {
                            if (required && (pattern == null || !newValue.matches(pattern))) {
                                editText.setError(getString(R.string.value_required));
                                return;
                            }
                        } else if ((pattern != null && !newValue.matches(pattern)) || !validate(newValue)) {
                            editText.setError(getString(R.string.value_invalid));
                            return;
                        }

                        // Only an accepted value reaches here; an empty value that is not required
                        // is passed on as an empty string.
                        Utils.hideKeyboard(editText);
                        dialog.dismiss();
                        // The result goes only to a target fragment that implements Callbacks;
                        // with no target, or a target of another type, the accepted value goes
                        // nowhere.
                        if (getTargetFragment() instanceof Callbacks) {
                            ((Callbacks) getTargetFragment()).onValueChanged(key, newValue);
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Runs after the required and pattern checks on a non-empty value.
     */
    protected boolean validate(String value) {
        // The default accepts every value; empty values never reach this method.
        return true;
    }

    public interface Callbacks {
        void onValueChanged(String key, String value);
    }
}
