package com.obdeno.eet.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per app that can take the photo or pick it, showing the app's label. The row position is
 * the list index.
 */
public class IntentChooserAdapter extends ArrayAdapter<ResolveInfo> {

    public IntentChooserAdapter(Context context, List<ResolveInfo> resolveInfoList) {
        super(context, android.R.layout.simple_list_item_1, resolveInfoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).loadLabel(getContext().getPackageManager()));
        return view;
    }
}
