/*
 * Lets the user pick a Bluetooth printer and shows the stored printer name. initView wires the
 * choose-printer item to open BluetoothDevicePickerDialog and caches the name view.
 * onSettingsLoaded later fills that view, so initView must have run first. The dialog reports back
 * through onDeviceSelected, which stores the device name and address and then calls loadSettings.
 */
package com.obdeno.eet.fragment;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.BluetoothDevicePickerDialog;
import com.obdeno.eet.log.AppLog;

public class PrintSettingsFragment extends SettingsFragment implements BluetoothDevicePickerDialog.Callbacks {

  private TextView printerNameView;

  public static PrintSettingsFragment createInstance() {
    return new PrintSettingsFragment();
  }

  @Override
  protected void initView() {
    super.initView();

    rootView.findViewById(R.id.itemChoosePrinter).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialog(BluetoothDevicePickerDialog.newInstance());
      }
    });

    printerNameView = (TextView) rootView.findViewById(R.id.printerName);
  }

  @Override
  protected void onSettingsLoaded() {
    super.onSettingsLoaded();

    // A null or empty stored name shows the none string instead.
    printerNameView.setText(
        !TextUtils.isEmpty(settings.get("BT_PRINTER_NAME")) ?
            settings.get("BT_PRINTER_NAME") :
            getActivity().getString(R.string.none));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_settings_print;
  }

  @Override
  protected String[] getSettingsToLoad() {
    return new String[]{
        "BT_PRINTER_ADDRESS",
        "BT_PRINTER_NAME"
    };
  }

  @Override
  public void onDeviceSelected(BluetoothDevice bluetoothDevice) {
    try {
      // Skipped when the fragment is not attached, since getActivity then returns null and the DAO
      // could not be reached.
      if (isAdded()) {
        // The name is written before the address. If the name write throws, the address write and
        // the reload are skipped and the error is logged.
        DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("BT_PRINTER_NAME", bluetoothDevice.getName());
        DbHelper.getInstance(getActivity()).getSettingsDao().setSetting("BT_PRINTER_ADDRESS", bluetoothDevice.getAddress());
        loadSettings();
      }
    } catch (Exception e) {
      AppLog.logError(e);
    }
  }
}
