/*
 * Binds one row per STKBalance to row_stock_balance, recycling convertView, and bolds the row
 * whose WH equals the trolley item's warehouse, ignoring case.
 */
package com.solrinix.genesis_core.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKBalance;
import com.solrinix.genesis_core.model.TrolleyItem;

import com.solrinix.genonlineorders.R;

import java.util.List;

/**
 * Lists an item's stock balance per warehouse: warehouse code and quantity on hand. The row of the
 * item's own warehouse is bold.
 */
public class StockBalanceAdapter extends BaseAdapter {
    private final List<STKBalance> feedItemList;
    private final Context mContext;
    /**
     * This may be null, in which case no row is bold.
     */
    private final TrolleyItem trolleyItem;

    public StockBalanceAdapter(Context context, List<STKBalance> feedItemList, TrolleyItem trolleyItem) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.trolleyItem = trolleyItem;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes a non-null list and a position within it, since the ListView only asks for
        // positions below getCount.
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when the list has no recycled row to hand back.
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.row_stock_balance, parent, false);
        STKBalance m = feedItemList.get(position);

        TextView txtWH = view.findViewById(R.id.txtWH);
        TextView txtOnHand = view.findViewById(R.id.txtOnHand);
        txtWH.setText(m.WH);
        txtOnHand.setText(Utils.formatWeight(m.ONHAND));
        // Rows are recycled, so the style is set on every bind.
        int style = trolleyItem != null && trolleyItem.getWH().equalsIgnoreCase(m.WH) ? Typeface.BOLD : Typeface.NORMAL;
        // For example, an item in warehouse "main" bolds a balance row of "MAIN". getWH never
        // returns null, so the comparison cannot fail on the item's side.
        txtWH.setTypeface(null, style);
        txtOnHand.setTypeface(null, style);
        return view;
    }
}
