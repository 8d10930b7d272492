/*
 * Shows and edits the EET_ settings named in getSettingsToLoad. Each text row opens
 * StringEditDialog, EetReceiptNoLengthEditDialog or EetReceiptPrefixEditDialog with the setting
 * key and a regex for the input; onValueChanged stores the result under that key and calls
 * loadSettings, and onSettingsLoaded fills the views. The mode row opens EetModePickerDialog, and
 * onModeSelected either stores the mode or routes it through a DoubleButtonDialog whose positive
 * answer stores it. The EET_OVEROVACI_MOD switch writes on each toggle instead of using a dialog.
 */
package com.obdeno.eet.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.dialog.EetModePickerDialog;
import com.obdeno.eet.dialog.EetReceiptNoLengthEditDialog;
import com.obdeno.eet.dialog.EetReceiptPrefixEditDialog;
import com.obdeno.eet.dialog.StringEditDialog;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.EetReceipt;

/**
 * EET settings fragment
 */
public class EetSettingsFragment extends SettingsFragment
        implements StringEditDialog.Callbacks, EetModePickerDialog.Callbacks, DoubleButtonDialog.DoubleButtonDialogResult {

    /* constants */

    private final static int DIALOG_EET_MODE_CONFIRM = 0;

    /* public methods */

    /**
     * creates new instance of class
     */
    public static EetSettingsFragment createInstance() {
        return new EetSettingsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_eet;
    }

    @Override
    protected void initView() {
        super.initView();

        rootView.findViewById(R.id.itemEetDic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The pattern takes CZ followed by 8 to 10 digits: CZ12345678 and CZ1234567890
                // pass, while CZ1234567 and 12345678 fail.
                showDialog(StringEditDialog.newInstance("EET_DIC_POPLATNIKA",
                        getString(R.string.eet_dic_poplatnika),
                        settings.get("EET_DIC_POPLATNIKA"),
                        true,
                        "^CZ[0-9]{8,10}$"));
            }
        });

        rootView.findViewById(R.id.itemEetDicPoverujiciho).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same pattern as EET_DIC_POPLATNIKA, but the fourth argument is false here, where
                // the other rows pass true.
                showDialog(StringEditDialog.newInstance("EET_DIC_POVERUJICIHO_POPLATNIKA",
                        getString(R.string.eet_dic_poverujiciho_popl),
                        settings.get("EET_DIC_POVERUJICIHO_POPLATNIKA"),
                        false,
                        "^CZ[0-9]{8,10}$"));
            }
        });

        rootView.findViewById(R.id.itemEetProvozovna).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // One to six digits with no leading zero: 1 and 999999 pass, while 0, 012 and
                // 1000000 fail.
                showDialog(StringEditDialog.newInstance("EET_OZNACENI_PROVOZOVNY",
                        getString(R.string.eet_provozovna),
                        settings.get("EET_OZNACENI_PROVOZOVNY"),
                        true,
                        "^[1-9][0-9]{0,5}$"));
            }
        });

        rootView.findViewById(R.id.itemEetPokladna).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // One to 20 characters from letters, digits, space and . , : ; / # - _; the hyphen
                // is escaped, so it is a literal rather than a range. For example, CASH-01 passes
                // and an empty string does not.
                showDialog(StringEditDialog.newInstance("EET_OZNACENI_POKLADNIHO_ZARIZENI",
                        getString(R.string.eet_pokladni_zar),
                        settings.get("EET_OZNACENI_POKLADNIHO_ZARIZENI"),
                        true,
                        "^[0-9a-zA-Z\\.,:;/#\\-_ ]{1,20}$"));
            }
        });

        rootView.findViewById(R.id.itemEetCisloUctenky).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pattern of one or more digits for the receipt counter.
                showDialog(StringEditDialog.newInstance("EET_PORADOVE_CISLO_UCTENKY",
                        getString(R.string.eet_cislo_uctenky),
                        settings.get("EET_PORADOVE_CISLO_UCTENKY"),
                        true,
                        "\\d+"));
            }
        });

        rootView.findViewById(R.id.itemEetDelkaCislaUctenky).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dedicated dialog class with the same argument shape as
                // StringEditDialog.newInstance.
                showDialog(EetReceiptNoLengthEditDialog.newInstance("EET_DELKA_CISLA_UCTENKY",
                        getString(R.string.receipt_no_length),
                        settings.get("EET_DELKA_CISLA_UCTENKY"),
                        true,
                        "\\d+"));
            }
        });

        rootView.findViewById(R.id.itemEetPrefixUctenky).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same character set as EET_OZNACENI_POKLADNIHO_ZARIZENI but 0 to 18 characters,
                // so an empty prefix passes.
                showDialog(EetReceiptPrefixEditDialog.newInstance("EET_PREFIX_UCTENKY",
                        getString(R.string.prefix_receipt),
                        settings.get("EET_PREFIX_UCTENKY"),
                        true,
                        "^[0-9a-zA-Z\\.,:;/#\\-_ ]{0,18}$"));
            }
        });

        rootView.findViewById(R.id.itemEetRezimTrzby).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The chosen mode comes back through onModeSelected.
                showDialog(EetModePickerDialog.newInstance());
            }
        });
    }

    @Override
    protected void onSettingsLoaded() {
        super.onSettingsLoaded();

        // All view updates share one try block; an exception is logged and stops the rest,
        // including the switch setup below.
        try {
            ((TextView) rootView.findViewById(R.id.eetDicValue)).setText(settings.get("EET_DIC_POPLATNIKA"));
            ((TextView) rootView.findViewById(R.id.eetDicPoverujicihoValue)).setText(settings.get("EET_DIC_POVERUJICIHO_POPLATNIKA"));
            ((TextView) rootView.findViewById(R.id.eetProvozovnaValue)).setText(settings.get("EET_OZNACENI_PROVOZOVNY"));
            ((TextView) rootView.findViewById(R.id.eetPokladnaValue)).setText(settings.get("EET_OZNACENI_POKLADNIHO_ZARIZENI"));
            ((TextView) rootView.findViewById(R.id.eetCisloUctenkyValue)).setText(settings.get("EET_PORADOVE_CISLO_UCTENKY"));
            ((TextView) rootView.findViewById(R.id.eetDelkaCislaUctenkyValue)).setText(settings.get("EET_DELKA_CISLA_UCTENKY"));
            ((TextView) rootView.findViewById(R.id.eetPrefixUctenkyValue)).setText(settings.get("EET_PREFIX_UCTENKY"));
            ((TextView) rootView.findViewById(R.id.eetRezimTrzbyValue)).setText(EetReceipt.convertEetModeToDisplayValue(getContext(), settings.get("EET_REZIM_TRZBY")));

            Switch eetOverovaciModSwitch = (Switch) rootView.findViewById(R.id.eetOverovaciModSwitch);

            // Checked only when the stored text equals true, ignoring case; null or any other text
            // leaves the switch off.
            eetOverovaciModSwitch.setChecked("true".equalsIgnoreCase(settings.get("EET_OVEROVACI_MOD")));

            // The listener is attached after setChecked, so on the first load applying the stored
            // state does not write it back; each later load replaces the listener, as a view holds
            // one change listener.
            eetOverovaciModSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        // Uses the boolean overload of setSetting; the write happens on every
                        // toggle and is followed by loadSettings.
                        DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("EET_OVEROVACI_MOD", isChecked);

                        loadSettings();
                    } catch (Exception e) {
                        // A failed write is logged and loadSettings is skipped; the switch keeps
                        // the position the user gave it.
                        AppLog.logError(e);
                    }
                }
            });

        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    protected String[] getSettingsToLoad() {
        // Every key read in onSettingsLoaded appears here; EET_OVEROVACI_MOD backs the switch
        // rather than a text field.
        return new String[]{
                "EET_DIC_POPLATNIKA",
                "EET_DIC_POVERUJICIHO_POPLATNIKA",
                "EET_OZNACENI_PROVOZOVNY",
                "EET_OZNACENI_POKLADNIHO_ZARIZENI",
                "EET_PORADOVE_CISLO_UCTENKY",
                "EET_OVEROVACI_MOD",
                "EET_REZIM_TRZBY",
                "EET_DELKA_CISLA_UCTENKY",
                "EET_PREFIX_UCTENKY"
        };
    }

    @Override
    public void onValueChanged(String key, String newValue) {
        try {
            if (isAdded()) {
                // The write happens only while the fragment is attached, since getActivity feeds
                // DbHelper; a result arriving after detach is dropped.
                DbHelper.getInstance(getActivity()).getSettingsDao().setSetting(key, newValue);

                loadSettings();
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public void onModeSelected(String mode) {
        try {
            // REZIM_BEZNY is stored at once. REZIM_ZJEDNODUSENY is stored only after the confirm dialog's
            // positive button. Any other value is ignored.
            switch (mode) {
                case EetReceipt.REZIM_BEZNY:
                    // Guarded by isAdded because getActivity feeds DbHelper; a detached fragment
                    // drops the choice.
                    if (isAdded()) {
                        DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("EET_REZIM_TRZBY", mode);

                        loadSettings();
                    }

                    break;

                case EetReceipt.REZIM_ZJEDNODUSENY:
                    // The isAdded guard also covers the dialog, as getString and showDialog need
                    // an attached fragment.
                    if (isAdded())
                        showDialog(DoubleButtonDialog.newInstance(DIALOG_EET_MODE_CONFIRM,
                                getString(R.string.confirmation),
                                getString(R.string.eet_simple_mode_confirm),
                                getString(R.string.yes),
                                getString(R.string.no),
                                false));

                    break;
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle data) {
        // The Bundle is not read; dialogId alone identifies which confirmation was answered.
        switch (dialogId) {
            // Writes REZIM_ZJEDNODUSENY because the chosen mode is not carried in the dialog data;
            // this dialog id is shown only when that mode is selected.
            case DIALOG_EET_MODE_CONFIRM:
                try {
                    if (isAdded()) {
                        DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("EET_REZIM_TRZBY", EetReceipt.REZIM_ZJEDNODUSENY);

                        loadSettings();
                    }
                } catch (Exception e) {
                    AppLog.logError(e);
                }

                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle data) {
        // no action
    }
}
