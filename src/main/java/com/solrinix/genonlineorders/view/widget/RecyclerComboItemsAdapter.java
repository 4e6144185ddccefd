/*
 * Renders each PROMO_COMBO_PRICE through row_combo_item, reusing the row the ListView offers when
 * there is one. Delete taps are forwarded by position to the listener set with
 * setOnManipulationClickListner. The VAT mode is fixed at construction.
 */
package com.solrinix.genonlineorders.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genonlineorders.R;

import java.util.List;

/**
 * Lists the components of a combo for a ListView (a ListAdapter despite the name): description,
 * quantity and price by VAT mode ("E" shows SELLEXCL, anything else SELLINCL), with a delete
 * button that reports the position to ManipulationClickListener.onDeleteClick.
 */
public class RecyclerComboItemsAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller's changes show once the ListView redraws.
     */
    private final List<PROMO_COMBO_PRICE> feedItemList;
    private final Context mContext;
    private final String vatIndicator;
    private ManipulationClickListener manipulationClickListener;

    public RecyclerComboItemsAdapter(Context context, List<PROMO_COMBO_PRICE> feedItemList, String vatIndicator) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        // A null indicator becomes "", which shows SELLINCL and keeps getView's comparison off
        // null.
        this.vatIndicator = vatIndicator == null ? "" : vatIndicator;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a row.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.row_combo_item, parent, false);
        PROMO_COMBO_PRICE m = feedItemList.get(position);

        // The match ignores case, so "e" also shows SELLEXCL.
        float price = vatIndicator.equalsIgnoreCase("E") ? m.SELLEXCL : m.SELLINCL;
        ((TextView) view.findViewById(R.id.txtDesc)).setText(m.DESCRIPTION);
        ((TextView) view.findViewById(R.id.txtQtyPrice)).setText(Utils.formatWeight(m.QUANTITY) + " x " + Utils.formatDecimal(price));
        // Set again on every call, because a reused row still carries the listener for its
        // previous position. The listener field is read at tap time.
        view.findViewById(R.id.btnDelete).setOnClickListener(v -> {
            if (manipulationClickListener != null) manipulationClickListener.onDeleteClick(v, position);
        });
        return view;
    }

    /**
     * May be called after the adapter is attached, since taps read the field when they happen.
     */
    public void setOnManipulationClickListner(ManipulationClickListener manipulationClickListener) {
        this.manipulationClickListener = manipulationClickListener;
    }

    /**
     * onDeleteClick gets the position of the component whose delete button was tapped.
     */
    public interface ManipulationClickListener {
        void onDeleteClick(View v, int position);

        void onUpdateClick(View v, int position, float qty, int noofbox);
    }
}
