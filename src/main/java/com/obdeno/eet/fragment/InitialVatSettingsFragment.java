/*
 * Keeps all behaviour of VatSettingsFragment and overrides only the layout resource it returns.
 */
package com.obdeno.eet.fragment;

import com.obdeno.eet.R;

public class InitialVatSettingsFragment extends VatSettingsFragment {

  public static InitialVatSettingsFragment createInstance() {
    return new InitialVatSettingsFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_initial_settings_vat;
  }
}
