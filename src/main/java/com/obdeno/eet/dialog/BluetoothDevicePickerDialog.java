/*
 * Shows the phone's bonded Bluetooth devices as a list dialog and passes the tapped device to the
 * target fragment through Callbacks. The device list is copied once, when the dialog is built. The
 * adapter and the click handler share that one list, so a row index always points at the device
 * that row displays.
 */
package com.obdeno.eet.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obdeno.eet.R;
import com.obdeno.eet.adapter.BluetoothDevicesAdapter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDevicePickerDialog extends DialogFragment {

    public BluetoothDevicePickerDialog() {
    }

    public static BluetoothDevicePickerDialog newInstance() {
        return new BluetoothDevicePickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bonded devices come back as a set, which has no index, so they are copied into a
        // list. The adapter must get this same list in this same order, or a tap would return a
        // different device from the one shown.
        final List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.select_device))
                .setAdapter(
                        new BluetoothDevicesAdapter(getContext(), bluetoothDeviceList),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the target fragment hears the choice, not the activity. If
                                // no target is set, or the target does not implement Callbacks,
                                // the tap just closes the list dialog.
                                if (getTargetFragment() instanceof Callbacks) {
                                    ((Callbacks) getTargetFragment()).onDeviceSelected(bluetoothDeviceList.get(which));
                                }
                            }
                        }
                )
                .setNeutralButton(getResources().getString(R.string.zrusit), null)
                .create();

        return dialog;
    }

    public interface Callbacks {
        void onDeviceSelected(BluetoothDevice device);
    }
}
