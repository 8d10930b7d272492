/*
 * Shows whether the IS_VAT_PAYER setting is on and, if it is, the four VAT rates, each editable
 * through VatRateEditDialog. LoadVatSettingsTask reads the flag and a map of Vat objects keyed by
 * type, and loadSettings then binds the switch and the rate rows. Toggling the switch stores the
 * flag and reloads. A rate chosen in the dialog comes back through onVatChanged, which stores it
 * via the Vat DAO and reloads. Each reload rebinds every view from the fresh data.
 */
package com.obdeno.eet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.VatRateEditDialog;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Vat;
import com.obdeno.eet.tasks.LoadVatSettingsTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class VatSettingsFragment extends Fragment implements VatRateEditDialog.Callbacks {
    private View rootView;

    private View progressSpinner;

    private LoadVatSettingsTask loadVatSettingsTask;

    /**
     * Kept so onVatChanged can find the Vat to edit. It stays null until the first load finishes,
     * and rate changes are ignored until then.
     */
    private Map<Integer, Vat> vatMap;

    public static VatSettingsFragment createInstance() {
        return new VatSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        progressSpinner = rootView.findViewById(R.id.progressSpinner);

        // Loading happens on each view creation rather than on resume, so coming back to a view
        // that still exists does not reload it.
        loadVatSettings();

        return rootView;
    }

    protected int getLayoutId() {
       return R.layout.fragment_settings_vat;
    }

    private void loadVatSettings() {
        loadVatSettingsTask = new LoadVatSettingsTask(getActivity()) {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onPostExecute(LoadVatSettingsTaskResult result) {
                // Results that arrive after detaching are dropped. A null result only hides the
                // spinner and leaves the views as they were.
                if (isAdded()) {
                    hideProgress();
                    if (result != null) {
                        loadSettings(result.isVatPayer, result.vatMap);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                if (isAdded()) {
                    hideProgress();
                }
            }

            @Override
            protected void onCancelled(LoadVatSettingsTaskResult result) {
                if (isAdded()) {
                    hideProgress();
                }
            }
        };
        loadVatSettingsTask.execute();
    }

    private void loadSettings(boolean isVatPayer, final Map<Integer, Vat> vatMap) {
        this.vatMap = vatMap;

        // The checked state is set before this call attaches a listener, so the first bind does
        // not write the loaded value straight back to the database.
        Switch vatPayerSwitch = (Switch)rootView.findViewById(R.id.vatPayerSwitch);
        vatPayerSwitch.setChecked(isVatPayer);
        vatPayerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                      @Override
                                                      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                          try {
                                                              // Storing the flag and then reloading makes the
                                                              // rates section appear or disappear to match the new
                                                              // value.
                                                              DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("IS_VAT_PAYER", isChecked);
                                                              loadVatSettings();
                                                          }
                                                          catch (Exception e) {
                                                              AppLog.logError(e);
                                                          }
                                                      }
                                                  }
        );

        View vatRatesSection = rootView.findViewById(R.id.vatRates);
        // When the flag is on, the map must hold a Vat for each of the four types used below,
        // because every row reads its rate and its display value from it.
        if (isVatPayer) {

            vatRatesSection.setVisibility(View.VISIBLE);

            // Each row opens the dialog with its label, its type constant and the current integer
            // rate, and its value text comes from the same Vat.
            rootView.findViewById(R.id.itemBaseVat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(VatRateEditDialog.newInstance(
                            "Základní sazba:",
                            Vat.ZAKLADNI,
                            vatMap.get(Vat.ZAKLADNI).getRateInt()
                    ));
                }
            });
            ((TextView) rootView.findViewById(R.id.baseVatValue)).setText(vatMap.get(Vat.ZAKLADNI).getDisplayValue());

            rootView.findViewById(R.id.itemFirstReducedVat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(VatRateEditDialog.newInstance(
                            "První snížená sazba:",
                            Vat.PRVNI_SNIZENA,
                            vatMap.get(Vat.PRVNI_SNIZENA).getRateInt()
                    ));
                }
            });
            ((TextView) rootView.findViewById(R.id.firstReducedVatValue)).setText(vatMap.get(Vat.PRVNI_SNIZENA).getDisplayValue());

            rootView.findViewById(R.id.itemSecondReducedVat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(VatRateEditDialog.newInstance(
                            "Druhá snížená sazba:",
                            Vat.DRUHA_SNIZENA,
                            vatMap.get(Vat.DRUHA_SNIZENA).getRateInt()
                    ));
                }
            });
            ((TextView) rootView.findViewById(R.id.secondReducedVatValue)).setText(vatMap.get(Vat.DRUHA_SNIZENA).getDisplayValue());

            rootView.findViewById(R.id.itemNoVat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(VatRateEditDialog.newInstance(
                            "Osvobozeno od DPH:",
                            Vat.OSVOBOZENO,
                            vatMap.get(Vat.OSVOBOZENO).getRateInt()
                    ));
                }
            });
            ((TextView) rootView.findViewById(R.id.noVatValue)).setText(vatMap.get(Vat.OSVOBOZENO).getDisplayValue());
        }
        else vatRatesSection.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        Utils.destroyAsyncTask(loadVatSettingsTask);

        super.onDestroy();
    }

    protected void showProgress() {
        if (progressSpinner != null)
            progressSpinner.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        if (progressSpinner != null)
            progressSpinner.setVisibility(View.GONE);
    }

    /**
     * The target is this fragment, which implements VatRateEditDialog.Callbacks. The dialog is
     * added through the child fragment manager under its simple class name.
     */
    protected void showDialog(DialogFragment fragment) {
        fragment.setTargetFragment(this, 1);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Create and show the dialog.
        ft.add(fragment, fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onVatChanged(int type, int newRate) {
        try {
            if (vatMap != null) {
                Vat vatToChange = vatMap.get(type);
                vatToChange.setRate(new BigDecimal(newRate).divide(new BigDecimal("100.00"), 2, RoundingMode.HALF_UP).toPlainString());
                DbHelper.getInstance(getActivity()).getVatDao().update(vatToChange);

                loadVatSettings();
            }
        }
        catch (Exception e) {
            AppLog.logError(e);
        }
    }
}
