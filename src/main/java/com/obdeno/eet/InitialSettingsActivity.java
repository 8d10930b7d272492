package com.obdeno.eet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.fragment.InitialCompanySettingsFragment;
import com.obdeno.eet.fragment.InitialPaymentsSettingsFragment;
import com.obdeno.eet.fragment.InitialVatSettingsFragment;
import com.obdeno.eet.log.AppLog;

/**
 * First-run wizard: company, VAT and payment settings, one after the other, then the sale screen.
 */
public class InitialSettingsActivity extends ToolbarActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_initial_settings;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.initial_settings));

        // A recreated screen keeps the step its fragment manager restores.
        if (savedInstanceState == null) {
            showStep(InitialCompanySettingsFragment.createInstance());
        }

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown fragment tells the step, so the next one follows it.
                Fragment step = getSupportFragmentManager().findFragmentById(R.id.container);
                if (step instanceof InitialCompanySettingsFragment) {
                    showStep(InitialVatSettingsFragment.createInstance());
                } else if (step instanceof InitialVatSettingsFragment) {
                    showStep(InitialPaymentsSettingsFragment.createInstance());
                } else {
                    finishInitialSettings();
                }
            }
        });
    }

    private void showStep(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void finishInitialSettings() {
        try {
            DbHelper.getInstance(this).getSettingsDao().setInitSettingsRun(true);

            startActivity(new Intent(this, MainActivity.class));
            finish();
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }
}
