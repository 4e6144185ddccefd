/*
 * Binds each StkMaster match to a row_stock_item row, recycling convertView. It forwards row taps,
 * with the row position, to an optional listener registered after construction.
 */
package com.solrinix.genesis_core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genonlineorders.R;

import java.util.List;

/**
 * Lists stock search matches: description, code (link code when set) and prices. Tapping a row
 * reports its position to BtnClickListener.
 */
public class StockItemAdapter2 extends BaseAdapter {
    private final List<StkMaster> feedItemList;
    private final Context mContext;
    /**
     * Null until setOnBtnClickListener is called; the field is not final so the listener can be
     * set or replaced later.
     */
    private BtnClickListener btnClickListener;

    public StockItemAdapter2(Context context, List<StkMaster> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return feedItemList != null ? feedItemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return feedItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.row_stock_item, parent, false);
        StkMaster m = feedItemList.get(position);

        // For example, StockCode "A100" with LinkCode "A100-B" shows "A100-B"; with an empty
        // LinkCode it shows "A100".
        String scode = m.StockCode;
        // A non-empty link code is shown in place of the stock code.
        if (!m.LinkCode.isEmpty())
            scode = m.LinkCode;

        ((TextView) view.findViewById(R.id.txtDesc)).setText(m.Description1);
        ((TextView) view.findViewById(R.id.txtCode)).setText(scode);
        ((TextView) view.findViewById(R.id.txtPrice)).setText("Excl " + Utils.formatDecimal(m.Excl) + "  Incl " + Utils.formatDecimal(m.Incl));
        // A new listener is attached on every bind, so a recycled row reports its current position
        // and not the one it was first built for. The field is read at tap time, so a listener set
        // after the rows were drawn still receives taps, and taps made before any is set are
        // ignored.
        view.setOnClickListener(v -> {
            if (btnClickListener != null) btnClickListener.onItemClick(v, position);
        });
        return view;
    }

    public void setOnBtnClickListener(BtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    /**
     * Fired with the position of the picked row.
     */
    public interface BtnClickListener {
        void onItemClick(View view, int position);
    }
}
