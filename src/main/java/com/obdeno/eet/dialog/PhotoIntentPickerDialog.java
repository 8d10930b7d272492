/*
 * Builds one list of every activity that can take a photo and every activity that can pick an
 * image, shows it in a dialog, and hands the chosen explicit intent back. Camera entries come
 * first, then gallery entries. resolveInfoList feeds the adapter and intentHolderList feeds the
 * click handler. Both lists are filled in step, so a row index means the same app in each.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obdeno.eet.R;
import com.obdeno.eet.adapter.IntentChooserAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoIntentPickerDialog extends DialogFragment {

    public PhotoIntentPickerDialog() {
    }

    public static PhotoIntentPickerDialog newInstance() {
        return new PhotoIntentPickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // With CATEGORY_OPENABLE, only pickers whose results can be opened as a stream are listed.
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        final List<ResolveInfo> resolveInfoList = new ArrayList<>();
        final List<IntentHolder> intentHolderList = new ArrayList<>();

        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(cameraIntent, 0);
        for (ResolveInfo res : listCam) {
            // Copies the base intent and pins it to this one activity, so launching it goes
            // straight there without a system chooser.
            Intent i = new Intent(cameraIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            // true marks a camera entry, so the receiver can tell capture from pick.
            intentHolderList.add(new IntentHolder(i, true));
            resolveInfoList.add(res);
        }
        List<ResolveInfo> listGall = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGall) {
            Intent i = new Intent(galleryIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            // Each add here is paired with the add on the next line, which keeps the two lists at
            // equal length and in the same order.
            intentHolderList.add(new IntentHolder(i, false));
            resolveInfoList.add(res);
        }

        // If neither query finds an activity, the list is empty and the dialog shows only the
        // title and the neutral button.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_action))
                .setAdapter(
                        new IntentChooserAdapter(getContext(), resolveInfoList),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The two checks are independent. If both the activity and the
                                // target fragment implement Callbacks, both get the same holder.
                                if (getActivity() instanceof Callbacks) {
                                    ((Callbacks) getActivity()).onIntentSelected(intentHolderList.get(which));
                                }
                                if (getTargetFragment() instanceof Callbacks) {
                                    ((Callbacks) getTargetFragment()).onIntentSelected(intentHolderList.get(which));
                                }

                            }
                        }
                )
                .setNeutralButton(getResources().getString(R.string.zrusit), null)
                .create();

        return dialog;
    }

    /**
     * Pairs an explicit intent with a flag that is true when the intent came from the camera
     * query.
     */
    public static class IntentHolder {
        public Intent intent;
        public boolean cameraIntent;

        public IntentHolder(Intent intent, boolean cameraIntent) {
            this.intent = intent;
            this.cameraIntent = cameraIntent;
        }
    }

    public interface Callbacks {
        void onIntentSelected(IntentHolder intentHolder);
    }
}
