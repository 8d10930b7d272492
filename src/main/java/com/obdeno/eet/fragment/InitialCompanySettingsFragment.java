package com.obdeno.eet.fragment;

import com.obdeno.eet.R;

/**
 * 1st initial settings fragment
 */
public class InitialCompanySettingsFragment extends CompanySettingsFragment {

    /* public methods */

    /**
     * creates new instance of class
     */
    public static InitialCompanySettingsFragment createInstance() {
        return new InitialCompanySettingsFragment();
    }

    /**
     * Only the layout differs; it must contain every view id CompanySettingsFragment looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_initial_settings_company;
    }
}
