/*
 * Edits the receipt-number length setting with a string edit dialog. The extra check keeps that
 * length plus the length of the stored EET_PREFIX_UCTENKY prefix at 20 characters or fewer.
 */
package com.obdeno.eet.dialog;

import android.os.Bundle;

import com.obdeno.eet.database.DbHelper;

public class EetReceiptNoLengthEditDialog extends StringEditDialog {

    /**
     * Fills the arguments under the keys title, key, value, required and pattern. Only validate
     * differs from the parent.
     */
    public static EetReceiptNoLengthEditDialog newInstance(String key,
                                                           String title,
                                                           String value,
                                                           boolean required,
                                                           String pattern) {
        EetReceiptNoLengthEditDialog frag = new EetReceiptNoLengthEditDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("key", key);
        args.putString("value", value);
        args.putBoolean("required", required);
        args.putString("pattern", pattern);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected boolean validate(String value) {
        String receiptPrefix = DbHelper.getInstance(getContext()).getSettingsDao().getSetting("EET_PREFIX_UCTENKY");
        // With no stored prefix, the entered number alone must be 20 or less. With a two-character
        // prefix, 18 passes (2 + 18 = 20) and 19 fails (21).
        return receiptPrefix == null ? Integer.parseInt(value) <= 20 : receiptPrefix.length() + Integer.parseInt(value) <= 20;
    }

}
