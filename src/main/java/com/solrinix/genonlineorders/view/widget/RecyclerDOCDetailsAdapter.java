/*
 * Binds each DOCDetails to row_doc_detail through CustomViewHolder. The holder looks up the four
 * TextViews once per inflated row, so a bind only sets text and the tap handler. The click
 * listener is read when the tap happens, so it can be set or replaced after the adapter is
 * attached.
 */
package com.solrinix.genonlineorders.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DOCDetails;
import com.solrinix.genonlineorders.R;

import java.util.List;

/**
 * Lines of a saved document: code (link code when set), description, quantity, price and line
 * total. A tap on a row reports its position to ClickListener.
 */
public class RecyclerDOCDetailsAdapter extends RecyclerView.Adapter<RecyclerDOCDetailsAdapter.CustomViewHolder> {
    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    private final List<DOCDetails> feedItemList;
    private ClickListener clickListener;

    public RecyclerDOCDetailsAdapter(List<DOCDetails> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_doc_detail, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        DOCDetails m = feedItemList.get(i);

        String scode = m.STOCKCODE;
        // A non-empty link code is shown in place of the stock code.
        if (!m.LINKCODE.isEmpty())
            scode = m.LINKCODE;

        customViewHolder.txtCode.setText(scode);
        customViewHolder.txtDesc.setText(m.DESCRIPTION1);
        customViewHolder.txtQtyPrice.setText(Utils.formatWeight(m.QUANTITY) + " x " + Utils.formatDecimal(m.PRICE));
        customViewHolder.txtLineTotal.setText(Utils.formatDecimal(m.LINETOTAL));
        // The listener for each bind replaces the one from the row's previous use.
        customViewHolder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than taken from i, so after inserts or
            // removes the tap reports the row's current place. NO_POSITION, for a row being
            // removed, is dropped.
            int pos = customViewHolder.getAdapterPosition();
            if (clickListener != null && pos != RecyclerView.NO_POSITION)
                clickListener.onItemClick(v, pos);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    /**
     * Passing null turns row taps off.
     */
    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the row's views so onBindViewHolder never searches the layout.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView txtCode;
        final TextView txtDesc;
        final TextView txtQtyPrice;
        final TextView txtLineTotal;

        CustomViewHolder(View view) {
            super(view);
            txtCode = view.findViewById(R.id.txtCode);
            txtDesc = view.findViewById(R.id.txtDesc);
            txtQtyPrice = view.findViewById(R.id.txtQtyPrice);
            txtLineTotal = view.findViewById(R.id.txtLineTotal);
        }
    }
}
