/*
 * Shows colour swatches built from colour strings and reports the tapped colour's original string
 * through Callbacks.onColorSelected.
 */
package com.obdeno.eet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdeno.eet.R;

import java.util.List;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ColorViewHolder> {
    private Context context;
    private List<String> colors;
    private ColorsAdapter.Callbacks callbacks;
    private LayoutInflater layoutInflater;

    public ColorsAdapter(Context context, List<String> colors, ColorsAdapter.Callbacks callbacks) {
        this.context = context;
        this.colors = colors;
        this.callbacks = callbacks;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(layoutInflater.inflate(R.layout.item_color_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        String color = colors.get(position);
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for any other string. This bind has no try block, so that
        // exception propagates.
        holder.getColorView().setBackgroundColor(Color.parseColor(color));

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour is looked up by the holder's position at tap time, and the list
                // string is returned exactly as stored.
                callbacks.onColorSelected(colors.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            colorView = itemView.findViewById(R.id.colorItem);
        }

        public View getColorView() {
            return colorView;
        }

        public View getItemView() {
            return itemView;
        }
    }

    public interface Callbacks {
        void onColorSelected(final String color);
    }
}
