package com.obdeno.eet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdeno.eet.fragment.SettingsFragment;

import com.obdeno.eet.service.SaleItemService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import static com.obdeno.eet.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives screens as a user would: start from StartActivity, tap rows, type into the dialogs the
 * settings fragments show in their child fragment manager.
 */
public class UiSupport {

    /** Runs StartActivity and returns the screen it opened, set up. */
    public static <T extends Activity> T start() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return follow(start);
    }

    /** Sets up the activity the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }

    /** The fragment shown in the container, once it has its view. */
    public static Fragment shown(FragmentActivity activity, int container, Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(container))
                && activity.getSupportFragmentManager().findFragmentById(container).getView() != null);
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    public static AlertDialog dialog(Fragment host, Class<?> type) throws Exception {
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag(type.getSimpleName()) instanceof DialogFragment
                && ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(type.getSimpleName())).getDialog() != null);
        return (AlertDialog) ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(type.getSimpleName())).getDialog();
    }

    /** Taps a row, types the text into the edit dialog it opens and presses OK; returns the error shown. */
    public static CharSequence type(Fragment host, int row, Class<?> dialogType, String text) throws Exception {
        loaded(host);
        host.getView().findViewById(row).performClick();
        AlertDialog dialog = dialog(host, dialogType);
        EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
        edit.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CharSequence error = edit.getError();
        if (error != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        waitFor(() -> !dialog.isShowing());
        return error;
    }

    /** Waits until a settings fragment has its settings, which its rows need. */
    public static void loaded(Fragment host) throws Exception {
        Field settings = SettingsFragment.class.getDeclaredField("settings");
        settings.setAccessible(true);
        waitFor(() -> settings.get(host) != null);
    }

    /** Waits until the text view shows the text. */
    public static void shows(View root, int id, String text) throws Exception {
        waitFor(() -> text.equals(((TextView) root.findViewById(id)).getText().toString()));
    }

    /** Robolectric records started services without running them; runs them as Android would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // One service for the whole test, so its writes keep their order as on Android.
            if (saleItemService == null || saleItemService.get().getApplication() != RuntimeEnvironment.getApplication()) {
                saleItemService = Robolectric.buildService(SaleItemService.class).create();
            }
            saleItemService.withIntent(intent).startCommand(0, 1);
        }
    }

    private static ServiceController<SaleItemService> saleItemService;

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
