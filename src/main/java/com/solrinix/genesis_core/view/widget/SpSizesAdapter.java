/*
 * Lets ArrayAdapter build and recycle both the closed view and the drop-down views, then
 * overwrites the text view with a size label instead of the item's toString.
 */
package com.solrinix.genesis_core.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKMstSizes;

import java.util.List;

/**
 * Spinner adapter for the sizes of an item. Each entry shows the size code and its quantity.
 */
public class SpSizesAdapter extends ArrayAdapter<STKMstSizes> {
    private final int textViewId;

    public SpSizesAdapter(Context context, int layout, int textViewId, List<STKMstSizes> sizes) {
        super(context, layout, textViewId, sizes);
        this.textViewId = textViewId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Both kinds of view go through setLabel, so the chosen entry and the list entries read
        // the same.
        return setLabel(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setLabel(super.getDropDownView(position, convertView, parent), position);
    }

    private View setLabel(View view, int position) {
        STKMstSizes m = getItem(position);
        TextView txtTitle = view.findViewById(textViewId);
        // For example, SizeCode "XL" with Quantity 4 shows "XL  [" followed by formatWeight of 4
        // and "]". The null checks leave the view as ArrayAdapter made it.
        if (m != null && txtTitle != null)
            txtTitle.setText(m.SizeCode + "  [" + Utils.formatWeight(m.Quantity) + "]");
        return view;
    }
}
