/*
 * Settings screen that places the company, EET, VAT, payments and print settings fragments into
 * five containers of its layout. ToolbarActivity's onCreate sets the content view from
 * getLayoutResourceId and installs the toolbar, so the action bar exists once super.onCreate
 * returns. The fragments are added only when the screen is first created.
 */
package com.obdeno.eet;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdeno.eet.fragment.CompanySettingsFragment;
import com.obdeno.eet.fragment.EetSettingsFragment;
import com.obdeno.eet.fragment.PaymentsSettingsFragment;
import com.obdeno.eet.fragment.PrintSettingsFragment;
import com.obdeno.eet.fragment.VatSettingsFragment;

/**
 * All settings on one scrolling screen: company, EET, VAT, payment methods and printer.
 */
public class SettingsActivity extends ToolbarActivity {

    @Override
    protected int getLayoutResourceId() {
        // The layout must hold a Toolbar with the id toolbar and containers with the five ids used
        // in onCreate.
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, when the toolbar is already the action bar; before that,
        // getSupportActionBar would return null. The up arrow closes the screen through
        // ToolbarActivity's home handling.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.settings));

        // A recreated screen gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.companySettings, CompanySettingsFragment.createInstance())
                    .add(R.id.eetSettings, EetSettingsFragment.createInstance())
                    .add(R.id.vatSettings, VatSettingsFragment.createInstance())
                    .add(R.id.paymentsSettings, PaymentsSettingsFragment.createInstance())
                    .add(R.id.printSettings, PrintSettingsFragment.createInstance())
                    .commit();
        }
    }
}
