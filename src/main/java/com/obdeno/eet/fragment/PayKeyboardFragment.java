/*
 * Builds the keypad in code from KEYS, one horizontal row per inner array, stacked vertically.
 * Nothing is inflated and the fragment keeps no state, so the buttons are rebuilt on each
 * onCreateView.
 */
package com.obdeno.eet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdeno.eet.event.CashPayEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Cash keypad: one key per Czech coin and banknote. A key posts CashPayEvent with its value in
 * whole crowns.
 */
public class PayKeyboardFragment extends Fragment {

    /**
     * Rows run top to bottom and amounts left to right; editing this table changes both the
     * buttons and the posted values, with no other code involved.
     */
    private static final int[][] KEYS = {
            {1, 2, 5},
            {10, 20, 50},
            {100, 200, 500},
            {1000, 2000, 5000}
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout keyboard = new LinearLayout(getContext());
        keyboard.setOrientation(LinearLayout.VERTICAL);

        for (int[] row : KEYS) {
            LinearLayout rowView = new LinearLayout(getContext());
            // Declaring amount final lets each listener capture its own value; for example, the
            // third key of the second row posts 50.
            for (final int amount : row) {
                Button key = new Button(getContext());
                key.setText(String.valueOf(amount));
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event goes to the subscribers registered on the default bus at the
                        // moment of the tap.
                        EventBus.getDefault().post(new CashPayEvent(amount));
                    }
                });
                // Zero width with weight 1 splits each row evenly, so the three keys in a row get
                // equal widths.
                rowView.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            keyboard.addView(rowView);
        }
        return keyboard;
    }
}
