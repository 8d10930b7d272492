/*
 * Shared base for screens: toasts, fragment dialogs, an optional inline spinner and one reused
 * ProgressDialog. Each instance registers with the default EventBus in onCreate and unregisters in
 * onDestroy, and while registered it shows every DialogMessageEvent as a SimpleInfoDialog on the
 * main thread. The progress dialog is built on the first showProgressDialog call; later message
 * arguments are ignored, so setProgressMessage is the way to change its text.
 */
package com.obdeno.eet;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.obdeno.eet.dialog.SimpleInfoDialog;
import com.obdeno.eet.event.DialogMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    protected static final int DEMO_DIALOG = 111;

    /**
     * Created lazily and then reused for the activity's lifetime.
     */
    private ProgressDialog progressDialog;

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void showDialog(DialogFragment dialogFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Add the DialogFragment to the FragmentManager, which will display it.
        ft.add(dialogFragment, dialogFragment.getClass().getSimpleName());
        // Allows showing a dialog even after state was saved, at the cost that it may be lost on
        // recreation.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Also dismisses the progress dialog so its window does not outlive the activity.
        EventBus.getDefault().unregister(this);
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Main-thread delivery lets events posted from background threads run fragment transactions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialogMessage(final DialogMessageEvent event) {
        showDialog(SimpleInfoDialog.newInstance(event.title, event.message));
    }

    protected void showProgress() {
        // Layouts without progressSpinner make both spinner methods no-ops.
        View progressSpinnerView = findViewById(R.id.progressSpinner);
        if (progressSpinnerView != null) {
            progressSpinnerView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        View progressSpinnerView = findViewById(R.id.progressSpinner);
        if (progressSpinnerView != null) {
            progressSpinnerView.setVisibility(View.GONE);
        }
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void hideProgressDialog() {
        if (isDialogShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Does nothing unless the dialog is showing; for example setProgressMessage(40, null) switches
     * to a determinate bar at 40 and keeps the current text.
     */
    public void setProgressMessage(int progress, String message) {
        if (isDialogShowing()) {
            if (message != null) {
                progressDialog.setMessage(message);
            }

            // -1 switches back to indeterminate and resets progress to 0.
            if (progress != -1) {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgress(progress);
            } else {
                progressDialog.setProgress(0);
                progressDialog.setIndeterminate(true);
            }
        }
    }

    public void setProgressUpdate(int progress) {
        setProgressMessage(progress, null);
    }

    public void showProgressDialog(String message) {
        // The message is applied only here, when the dialog is first created.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message == null ? getString(R.string.please_wait) : message);
            // Horizontal style is what lets setProgressMessage switch to a determinate bar.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

}
