/*
 * Edits the receipt prefix with a string edit dialog. The extra check keeps the prefix length plus
 * the stored EET_DELKA_CISLA_UCTENKY number length at 20 characters or fewer.
 */
package com.obdeno.eet.dialog;

import android.os.Bundle;

import com.obdeno.eet.database.DbHelper;

public class EetReceiptPrefixEditDialog extends StringEditDialog {

    public static EetReceiptPrefixEditDialog newInstance(String key,
                                                         String title,
                                                         String value,
                                                         boolean required,
                                                         String pattern) {
        EetReceiptPrefixEditDialog frag = new EetReceiptPrefixEditDialog();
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
        long receiptNumberLength = DbHelper.getInstance(getContext()).getSettingsDao().getSettingLong("EET_DELKA_CISLA_UCTENKY");
        // Example: with a stored length of 15, "ABCDE" gives 5 + 15 = 20 and passes, while
        // "ABCDEF" gives 21 and fails.
        return value.length() + receiptNumberLength <= 20;
    }
}
