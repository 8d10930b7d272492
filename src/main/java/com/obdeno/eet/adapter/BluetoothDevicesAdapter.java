/*
 * Shows paired Bluetooth devices in a plain one-line list, putting each device's name in the row
 * instead of the text ArrayAdapter would take from toString.
 */
package com.obdeno.eet.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per paired device, showing its name. The row position is the list index.
 */
public class BluetoothDevicesAdapter extends ArrayAdapter<BluetoothDevice> {

    public BluetoothDevicesAdapter(Context context, List<BluetoothDevice> devices) {
        super(context, android.R.layout.simple_list_item_1, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses simple_list_item_1, whose root is a TextView, so the
        // cast holds and only the text is replaced.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
