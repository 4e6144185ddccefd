/*
 * Binds each line of the caller's trolley list to a row_trolley_item row, with code, quantity x
 * price and line total. Each bind sets the buttons and the row tap from the line's PromotionType
 * and Editable. Taps pass through the three listener fields, which are read when the tap happens,
 * so a listener set after the rows are bound still receives their taps. The position passed on is
 * the row's adapter position at tap time.
 */
package com.solrinix.genonlineorders.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genonlineorders.R;

import java.util.List;

/**
 * Phone trolley: one row per line with description, code, quantity x price and line total.
 * Taps go to the listeners as a position; unset listeners make their taps do nothing.
 * COMBO lines offer only info; other lines offer delete, and edit (a tap on the row) unless
 * Editable is "N".
 */
public class RecyclerTrolleyAdapter extends RecyclerView.Adapter<RecyclerTrolleyAdapter.CustomViewHolder> {
    /**
     * The caller's list itself, not a copy; as with any RecyclerView adapter, changes to it appear
     * only after the caller sends a notify call.
     */
    private final List<TrolleyItem> feedItemList;
    private final Context mContext;
    /**
     * Listeners set after binding still apply, because the tap lambdas read these fields only when
     * a tap happens.
     */
    private DeleteClickListener deleteClickListener;
    private EditClickListener editClickListener;
    private InfoClickListener infoClickListener;

    public RecyclerTrolleyAdapter(Context context, List<TrolleyItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_trolley_item, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        TrolleyItem feedItem = feedItemList.get(i);

        // The link code takes precedence when non-empty: a line with stock "A100" and link ""
        // shows "A100", but with link "L5" it shows "L5".
        String scode = feedItem.getStockCode();
        if (!feedItem.getLinkCode().isEmpty())
            scode = feedItem.getLinkCode();

        customViewHolder.txtDesc.setText(feedItem.getDescription1().trim());
        customViewHolder.txtCode.setText(scode);
        customViewHolder.txtQtyPrice.setText(Utils.formatWeight(feedItem.getQuantity()) + " x " + Utils.formatDecimal(feedItem.getPrice()));
        // The line total is taken from the stored line, not computed here from quantity times
        // price, so it matches what the trolley holds.
        customViewHolder.txtLineTotal.setText(Utils.formatDecimal(feedItem.getLineTotal()));

        // Rows are recycled, so every button and the row tap are set on each bind.
        boolean combo = feedItem.getPromotionType().equalsIgnoreCase("COMBO");
        customViewHolder.btnInfo.setVisibility(combo ? View.VISIBLE : View.GONE);
        customViewHolder.btnDelete.setVisibility(combo ? View.GONE : View.VISIBLE);
        if (!combo && !feedItem.getEditable().equalsIgnoreCase("N")) {
            customViewHolder.itemView.setOnClickListener(v -> {
                // The position is read at tap time, not taken from the bound index i, because
                // lines above may have been deleted since the bind; NO_POSITION means the row is
                // being removed, so the tap is dropped.
                int pos = customViewHolder.getAdapterPosition();
                if (editClickListener != null && pos != RecyclerView.NO_POSITION)
                    editClickListener.onItemClick(v, pos);
            });
        } else {
            // View.setOnClickListener makes a view clickable even when given null, so the next
            // line is needed to stop a recycled, non-editable row from still showing press
            // feedback and taking taps.
            customViewHolder.itemView.setOnClickListener(null);
            customViewHolder.itemView.setClickable(false);
        }
        customViewHolder.btnDelete.setOnClickListener(v -> {
            int pos = customViewHolder.getAdapterPosition();
            if (deleteClickListener != null && pos != RecyclerView.NO_POSITION)
                deleteClickListener.onItemClick(v, pos);
        });
        customViewHolder.btnInfo.setOnClickListener(v -> {
            int pos = customViewHolder.getAdapterPosition();
            if (infoClickListener != null && pos != RecyclerView.NO_POSITION)
                infoClickListener.onItemClick(v, pos);
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty trolley rather than failing.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    public void setOnDeleteClickListner(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void setOnEditClickListner(EditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setOnInfoClickListner(InfoClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    /**
     * Fired by the delete button, shown only on non-COMBO lines.
     */
    public interface DeleteClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Fired by a tap on an editable non-COMBO row.
     */
    public interface EditClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Fired by the info button, shown only on COMBO lines.
     */
    public interface InfoClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The row's views are looked up once, when the row is inflated, so rebinding a recycled row
     * does no view search.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView txtDesc;
        final TextView txtCode;
        final TextView txtQtyPrice;
        final TextView txtLineTotal;
        final ImageButton btnDelete;
        final ImageButton btnInfo;

        CustomViewHolder(View view) {
            super(view);
            txtDesc = view.findViewById(R.id.txtDesc);
            txtCode = view.findViewById(R.id.txtCode);
            txtQtyPrice = view.findViewById(R.id.txtQtyPrice);
            txtLineTotal = view.findViewById(R.id.txtLineTotal);
            btnDelete = view.findViewById(R.id.btnDelete);
            btnInfo = view.findViewById(R.id.btnInfo);
        }
    }
}
