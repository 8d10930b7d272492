/*
 * Keeps all payment-switch behaviour of PaymentsSettingsFragment and overrides only the layout
 * resource it returns.
 */
package com.obdeno.eet.fragment;

import com.obdeno.eet.R;

public class InitialPaymentsSettingsFragment extends PaymentsSettingsFragment {

  public static InitialPaymentsSettingsFragment createInstance() {
    return new InitialPaymentsSettingsFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_initial_settings_payments;
  }
}
