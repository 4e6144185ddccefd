/*
 * Shows VIP reward detail rows as cards, each titled with the reward code and the item's code. The
 * body of each card lists the description, the quantity range and the points. All text is built as
 * HTML in onBindViewHolder and rendered with Html.fromHtml, and an exception while binding a row
 * is shown as a long toast rather than thrown.
 */
package com.solrinix.genonlineorders.view.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.POSVIPRewardDet;
import com.solrinix.genonlineorders.R;

import java.util.List;

public class RecyclerVIPRewardsAdapter extends RecyclerView.Adapter<RecyclerVIPRewardsAdapter.CustomViewHolder> {
    private final List<POSVIPRewardDet> feedItemList;
    private final Context mContext;

    public RecyclerVIPRewardsAdapter(Context context, List<POSVIPRewardDet> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.select_card, null);
        // Inflated without a parent, so full width and wrapped height are set here.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        try {
            POSVIPRewardDet m = feedItemList.get(i);
            String DESC = "";

            // The description and its blank line are left out when the description is empty.
            if (!m.DESCRIPTION1.isEmpty())
                DESC += "<b>" + m.DESCRIPTION1 + "</b><br><br>";

            // Both ends of the range are rounded to whole numbers with Math.round, so a band of
            // 0.6 to 9.5 reads 1 - 10.
            DESC += "QTY. : <b>" + Math.round(m.FROMQTY) + "</b>";
            DESC += " - <b>" + Math.round(m.TOQTY) + "</b>";
            DESC += "<br>";

            DESC += "Points : <b>" + Utils.sg_RoundTo(m.Points, 0) + "</b>";
            DESC += "<br>";

            customViewHolder.txtBody.setText(Html.fromHtml(DESC));

            String scode = m.STOCKCODE;
            // A non-empty link code replaces the stock code in the title.
            if (!m.LINKCODE.isEmpty())
                scode = m.LINKCODE;

            customViewHolder.txtTitle.setText(Html.fromHtml(m.RewardCode + " - <b>" + scode + "</b>"));

        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(mContext, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtTitle;
        protected TextView txtBody;

        public CustomViewHolder(View view) {
            super(view);
            this.txtTitle = view.findViewById(R.id.txtTitle);
            this.txtBody = view.findViewById(R.id.txtBody);
        }
    }
}
