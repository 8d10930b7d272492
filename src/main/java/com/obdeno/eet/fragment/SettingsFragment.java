/*
 * Base for settings screens that load a set of stored settings in the background and then let a
 * subclass fill its view. A subclass supplies the layout and the keys to load. onCreateView
 * inflates the layout and calls initView, and every onResume starts a LoadSettingsTask. That task
 * shows the progress spinner, stores the returned map in settings and calls onSettingsLoaded, so
 * subclasses should read settings only from that point on.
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

import com.obdeno.eet.R;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.tasks.LoadSettingsTask;

import java.util.Map;

public abstract class SettingsFragment extends Fragment {
    protected View rootView;
    protected Map<String, String> settings;

    private View progressSpinner;

    protected LoadSettingsTask loadSettingsTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        initView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading on every resume means values changed on another screen show up when the user
        // comes back.
        loadSettings();
    }

    protected void loadSettings() {
        loadSettingsTask = new LoadSettingsTask(getActivity(), getSettingsToLoad()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showProgress();
            }

            @Override
            protected void onPostExecute(Map<String, String> loadedSettings) {
                // Results that arrive after the fragment is detached are dropped. A null map hides
                // the spinner but leaves settings and the subclass untouched.
                if (isAdded()) {
                    hideProgress();
                    if (loadedSettings != null) {
                        settings = loadedSettings;
                        onSettingsLoaded();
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
            protected void onCancelled(Map<String, String> loadedSettings) {
                if (isAdded()) {
                    hideProgress();
                }
            }
        };
        loadSettingsTask.execute();
    }

    /**
     * A subclass that overrides this without calling super leaves progressSpinner null, and
     * showProgress and hideProgress then do nothing.
     */
    protected void initView() {
        progressSpinner = rootView.findViewById(R.id.progressSpinner);
    }

    protected void onSettingsLoaded() {}

    @Override
    public void onDestroy() {
        Utils.destroyAsyncTask(loadSettingsTask);

        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract String[] getSettingsToLoad();

    /**
     * The dialog gets this fragment as its target with request code 1 and is tagged with its
     * simple class name. commitAllowingStateLoss lets the commit run even after state has been
     * saved.
     */
    protected void showDialog(DialogFragment fragment) {
        fragment.setTargetFragment(this, 1);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Create and show the dialog.
        ft.add(fragment, fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    protected void showProgress() {
        if (progressSpinner != null)
            progressSpinner.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        if (progressSpinner != null)
            progressSpinner.setVisibility(View.GONE);
    }
}
