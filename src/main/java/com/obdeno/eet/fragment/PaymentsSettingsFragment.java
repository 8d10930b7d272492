/*
 * Shows three payment-method switches, for cash, card and MasterPass, and binds each to one stored
 * setting. getSettingsToLoad names the three keys. Once the inherited settings map is filled,
 * onSettingsLoaded sets each switch from its stored value and attaches a listener. Toggling a
 * switch writes the new boolean through the settings DAO and then calls the inherited
 * loadSettings. Failures during a write are logged through AppLog, while failures during binding
 * are only printed.
 */
package com.obdeno.eet.fragment;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.obdeno.eet.R;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;

public class PaymentsSettingsFragment extends SettingsFragment {

  public static PaymentsSettingsFragment createInstance() {
    return new PaymentsSettingsFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_settings_payments;
  }

  @Override
  protected void onSettingsLoaded() {
    super.onSettingsLoaded();

    // Any exception here, such as a missing switch view, stops binding of the remaining switches
    // and is only printed.
    try {
      // The switch is on only when the stored value is exactly the string "true". A missing key or
      // any other text leaves it off.
      boolean paymentCashEnabled = String.valueOf(true).equals(settings.get("IS_CASH_PAYMENT_ENABLED"));
      Switch paymentCashSwitch = (Switch) rootView.findViewById(R.id.paymentCashSwitch);
      // The state is set before the listener is attached, so showing the loaded value does not
      // trigger this new listener and write the value back.
      paymentCashSwitch.setChecked(paymentCashEnabled);
      paymentCashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          try {
            // The new state is stored first and only then is loadSettings called. If the write
            // throws, loadSettings is skipped and the error is logged.
            DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("IS_CASH_PAYMENT_ENABLED", isChecked);
            loadSettings();
          } catch (Exception e) {
            AppLog.logError(e);
          }
        }
      });

      // Same pattern as the cash switch, for the card key.
      boolean paymentCardEnabled = String.valueOf(true).equals(settings.get("IS_CARD_PAYMENT_ENABLED"));
      Switch paymentCardSwitch = (Switch) rootView.findViewById(R.id.paymentCardSwitch);
      paymentCardSwitch.setChecked(paymentCardEnabled);
      paymentCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          try {
            DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("IS_CARD_PAYMENT_ENABLED", isChecked);
            loadSettings();
          } catch (Exception e) {
            AppLog.logError(e);
          }
        }
      });

      // Same pattern again, for the MasterPass key.
      boolean paymentMasterPassEnabled = String.valueOf(true).equals(settings.get("IS_MASTERPASS_PAYMENT_ENABLED"));
      Switch paymentMasterPassSwitch = (Switch) rootView.findViewById(R.id.paymentMasterPassSwitch);
      paymentMasterPassSwitch.setChecked(paymentMasterPassEnabled);
      paymentMasterPassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          try {
            DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("IS_MASTERPASS_PAYMENT_ENABLED", isChecked);
            loadSettings();
          } catch (Exception e) {
            AppLog.logError(e);
          }
        }
      });


    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected String[] getSettingsToLoad() {
    // These keys are the same ones that onSettingsLoaded reads from settings.
    return new String[]{
        "IS_CASH_PAYMENT_ENABLED",
        "IS_CARD_PAYMENT_ENABLED",
        "IS_MASTERPASS_PAYMENT_ENABLED"};
  }
}
