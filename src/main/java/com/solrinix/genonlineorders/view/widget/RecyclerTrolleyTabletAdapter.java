/*
 * Binds a list of trolley items to tablet rows, each with an HTML description, a line total and
 * editable quantity and box fields. onBindViewHolder posts the row filling to the main looper,
 * where it builds the text, decides which controls are enabled and attaches every handler. Each
 * edit, Enter or Done key, or plus/minus tap turns the two fields into a quantity and a box count.
 * It passes them, with the bound position, to the ManipulationClickListener, while delete and info
 * taps go to their own listeners. Tile items keep quantity and boxes in step through the item's
 * square meters per box.
 */
package com.solrinix.genonlineorders.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genonlineorders.R;

import java.util.List;
import java.util.Objects;

public class RecyclerTrolleyTabletAdapter extends RecyclerView.Adapter<RecyclerTrolleyTabletAdapter.CustomViewHolder> {
    /**
     * Held by reference as passed in; positions handed to the listeners index into this list, and
     * a null list is shown as empty.
     */
    private final List<TrolleyItem> feedItemList;
    private final Context mContext;
    /**
     * Both listeners start null and are set through the setters below; the handlers read these
     * fields when they fire, so they may be set after rows are bound but must be set before any
     * row is tapped or edited.
     */
    private DeleteClickListener deleteClickListener;
    private ManipulationClickListener manipulationClickListener;

    public RecyclerTrolleyTabletAdapter(Context context, List<TrolleyItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the root's XML layout params are dropped; the next line
        // supplies full width and wrapped height instead.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trolley_item_till_table, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        try {
            // Hidden before the deferred work runs; the posted block shows it again only for items
            // whose promotion type is not COMBO.
            customViewHolder.btnDelete.setVisibility(View.GONE);
            // Row filling is posted to the main looper, so it runs after this method returns; the
            // surrounding try/catch covers only the posting, not anything thrown later inside the
            // lambda.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(() -> {
                // The position is the one captured at bind time, and the item is fetched from the
                // list only when the posted block runs.
                final TrolleyItem feedItem = feedItemList.get(i);

                float p = feedItem.getPrice();
                float lt = feedItem.getLineTotal();
                String unitPriceFlag = "";
                String unitPrice = "Unit " + Utils.formatWeight(feedItem.getUnits()) + " <font size=2 ><big><b> @ " + Utils.formatDecimal(p) + "<b></big></font>";
                String scode = feedItem.getStockCode();
                // A non-empty link code replaces the stock code in the description.
                if (!feedItem.getLinkCode().isEmpty())
                    scode = feedItem.getLinkCode();

                // The quantity is rounded to the item's own decimal count before formatting, so
                // the field shows the precision that item allows.
                customViewHolder.edtQty.setText(Utils.formatWeight(Utils.sg_RoundTo(feedItem.getQuantity(), feedItem.getQtyDecimal())));
                customViewHolder.edtBox.setText(String.valueOf(feedItem.getNOOFBOX()));
                StringBuilder desc = new StringBuilder();
                // With a code, the description reads as the bold code, a dash and the trimmed
                // description; without one, the description alone is bold.
                if (!scode.isEmpty()) {
                    desc.append("<b>").append(scode).append("</b> - ").append(feedItem.getDescription1().trim());
                } else {
                    desc.append("<b>").append(feedItem.getDescription1().trim()).append("</b>");
                }
                if (!feedItem.getBarcode().isEmpty()) {
                    desc.append("<br>BARCODE: <b>").append(feedItem.getBarcode()).append("</b>");
                }
                // The box section is reset to hidden on every bind because holders are reused. It
                // is shown again only for tile items, which also get their tile size and square
                // meters per box in the description.
                customViewHolder.vwBox.setVisibility(View.GONE);
                if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                    customViewHolder.vwBox.setVisibility(View.VISIBLE);
                    if (!feedItem.getTILESIZE().isEmpty())
                        desc.append("<br>TILE SIZE: <b>").append(feedItem.getTILESIZE()).append("</b>");
                    desc.append("<br>Square Meters per Box: <b>").append(feedItem.getSQMBOX()).append("</b>");
                }
                if (!unitPriceFlag.isEmpty()) {
                    desc.append("<br>").append(unitPrice);
                }

                desc.append("<br>");
                // Free stock is granted per complete set: sets = floor(quantity / freePerQty) and
                // free = freeStockQty × sets. Example: quantity 7, freePerQty 3 and freeStockQty 1
                // give 2 sets and 2 free; the free line appears only with a free description and
                // free above 0.
                int freeSets = (int) Math.floor(feedItem.getQuantity() / feedItem.getFreePerQty());
                float free = feedItem.getFreeStockQty() * freeSets;

                if (!feedItem.getFreeDescription01().isEmpty() && free > 0)
                    desc.append("<br>").append("<small><small><font color=#00fc00 size=2>** [").append(Utils.formatWeight(free)).append("] FREE **</font> ")
                            .append(feedItem.getFreeDescription01()).append("</small></small>");

                if (!feedItem.getPriceCode().isEmpty()) {
                    desc.append("<br>Price Code: <b>").append(feedItem.getPriceCode()).append("</b>");
                }

                desc.append("<br>Price: <b>").append(Utils.formatDecimal(p)).append("</b>");
                // The unit line is added only for a positive unit count.
                if (feedItem.getUnits() > 0) {
                    desc.append("<br>Unit: <b>").append(feedItem.getUnits()).append("</b>");
                }

                // Promotion type C is labelled Contract and D is labelled Deal; any other type,
                // including COMBO, is labelled Promotion, each followed by the promotion number in
                // brackets.
                if (feedItem.getPromotion().equalsIgnoreCase("Y")) {
                    switch (feedItem.getPromotionType()) {
                        case "C":
                            desc.append("<br>Promotion: <b>Contract [").append(feedItem.getPromotionNo()).append("]</b>");
                            break;
                        case "D":
                            desc.append("<br>Promotion: <b>Deal [").append(feedItem.getPromotionNo()).append("]</b>");
                            break;
                        default:
                            desc.append("<br>Promotion: <b>Promotion [").append(feedItem.getPromotionNo()).append("]</b>");
                            break;
                    }
                }

                customViewHolder.txtDesc.setText(Html.fromHtml(desc.toString()));
                customViewHolder.txtCost.setText(Html.fromHtml(Utils.formatDecimal(lt)));
                // Promoted items get a gift icon above the cost; the else branch clears it so a
                // reused holder does not keep the icon.
                if (feedItem.getPromotion().equalsIgnoreCase("Y"))
                    customViewHolder.txtCost.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.icons8_gift_card_48px), null, null);
                else customViewHolder.txtCost.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // COMBO lines swap the delete button for the info button and lock both fields
                // whatever the editable flag says; other lines allow editing only when the flag is
                // Y.
                if (!feedItem.getPromotionType().equalsIgnoreCase("COMBO")) {
                    customViewHolder.btnDelete.setVisibility(View.VISIBLE);
                    customViewHolder.btnInfo.setVisibility(View.GONE);

                    if (feedItem.getEditable().equalsIgnoreCase("Y")) {
                        // Enabled, focusable and focusable-in-touch-mode are set together, so a
                        // locked field can neither take input nor gain focus.
                        customViewHolder.edtBox.setEnabled(true);
                        customViewHolder.edtBox.setFocusable(true);
                        customViewHolder.edtBox.setFocusableInTouchMode(true);

                        customViewHolder.edtQty.setEnabled(true);
                        customViewHolder.edtQty.setFocusable(true);
                        customViewHolder.edtQty.setFocusableInTouchMode(true);
                    } else {
                        customViewHolder.edtBox.setEnabled(false);
                        customViewHolder.edtBox.setFocusable(false);
                        customViewHolder.edtBox.setFocusableInTouchMode(false);

                        customViewHolder.edtQty.setEnabled(false);
                        customViewHolder.edtQty.setFocusable(false);
                        customViewHolder.edtQty.setFocusableInTouchMode(false);
                    }
                } else {
                    customViewHolder.btnInfo.setVisibility(View.VISIBLE);
                    customViewHolder.btnDelete.setVisibility(View.GONE);

                    customViewHolder.edtBox.setEnabled(false);
                    customViewHolder.edtBox.setFocusable(false);
                    customViewHolder.edtBox.setFocusableInTouchMode(false);

                    customViewHolder.edtQty.setEnabled(false);
                    customViewHolder.edtQty.setFocusable(false);
                    customViewHolder.edtQty.setFocusableInTouchMode(false);
                }
                // Both buttons report the position captured at bind time.
                customViewHolder.btnDelete.setOnClickListener(v -> deleteClickListener.onItemClick(v, i));
                customViewHolder.btnInfo.setOnClickListener(v -> manipulationClickListener.onInfoClick(v, i));
                // Only the key-down of Enter triggers an update and is consumed; the key-up and
                // all other keys return false, so normal typing continues.
                customViewHolder.edtBox.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        try {
                            float qty = 0;
                            int nobox = 0;

                            // Both fields are read whichever one was edited. A parse failure or
                            // any other exception is shown in a dialog titled with the item's
                            // description, and the listener is not called.
                            qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.edtQty.getText()).toString());
                            nobox = Utils.String2Int(Objects.requireNonNull(customViewHolder.edtBox.getText()).toString());
                            // For tile items a non-zero quantity wins. Boxes are rounded up, and
                            // the quantity is then recomputed from whole boxes to 3 places.
                            // Example: qty 3.2 with SQMBOX 1.44 gives 2.22, rounded up to 3
                            // boxes, so qty = 3 × 1.44 = 4.32. The box count is used only when
                            // quantity is 0. Non-tile items pass both fields as typed.
                            if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                                float sqmbox = feedItem.getSQMBOX();
                                if (qty != 0) {
                                    nobox = (int) Math.ceil(qty / sqmbox);
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                                } else if (nobox != 0)
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                            }

                            manipulationClickListener.onUpdateClick(v, i, qty, nobox);
                        } catch (Exception ex) {
                            Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                        }
                        return true;
                    }
                    return false;
                });

                // The keyboard's Done action repeats the Enter computation. The same block appears
                // in all four key and Done handlers, so any change to the rule must be made in
                // each of them.
                customViewHolder.edtBox.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            float qty = 0;
                            int nobox = 0;

                            qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.edtQty.getText()).toString());
                            nobox = Utils.String2Int(Objects.requireNonNull(customViewHolder.edtBox.getText()).toString());
                            if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                                float sqmbox = feedItem.getSQMBOX();
                                if (qty != 0) {
                                    nobox = (int) Math.ceil(qty / sqmbox);
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                                } else if (nobox != 0)
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                            }

                            manipulationClickListener.onUpdateClick(v, i, qty, nobox);
                        } catch (Exception ex) {
                            Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                        }
                        return true;
                    }
                    return false;
                });

                // Adds one box to the typed count and ignores the quantity field. Tile items get
                // quantity = boxes × SQMBOX to 3 places, while other items send quantity 0.
                // Example: 4 boxes with SQMBOX 1.44 gives 5 boxes and quantity 7.2.
                customViewHolder.btnBoxAdd.setOnClickListener(view -> {
                    try {
                        float qty = 0;
                        int nobox = 0;
                        nobox = Utils.String2Int(Objects.requireNonNull(customViewHolder.edtBox.getText()).toString()) + 1;
                        if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                            float sqmbox = feedItem.getSQMBOX();
                            if (nobox != 0)
                                qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                        }
                        manipulationClickListener.onUpdateClick(view, i, qty, nobox);
                    } catch (Exception ex) {
                        Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                    }
                });
                // Subtracts one box; the count is not clamped here. Example for a tile item: 1 box
                // gives 0 boxes and quantity 0, while 0 boxes gives -1 boxes and a quantity of
                // minus SQMBOX.
                customViewHolder.btnBoxMinus.setOnClickListener(view -> {
                    try {
                        float qty = 0;
                        int nobox = 0;

                        nobox = Utils.String2Int(Objects.requireNonNull(customViewHolder.edtBox.getText()).toString()) - 1;
                        if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                            float sqmbox = feedItem.getSQMBOX();
                            if (nobox != 0)
                                qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                        }
                        manipulationClickListener.onUpdateClick(view, i, qty, nobox);
                    } catch (Exception ex) {
                        Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                    }
                });

                // Enter on the quantity field follows the same rule as on the box field, so a
                // non-zero tile quantity sets the box count.
                customViewHolder.edtQty.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        try {
                            float qty = 0;
                            int nobox = 0;

                            qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.edtQty.getText()).toString());
                            nobox = Utils.String2Int(Objects.requireNonNull(customViewHolder.edtBox.getText()).toString());

                            if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                                float sqmbox = feedItem.getSQMBOX();
                                if (qty != 0) {
                                    nobox = (int) Math.ceil(qty / sqmbox);
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                                } else if (nobox != 0)
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                            }

                            manipulationClickListener.onUpdateClick(v, i, qty, nobox);
                        } catch (Exception ex) {
                            Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                        }
                        return true;
                    }
                    return false;
                });

                // The Done action on the quantity field mirrors the Enter handler above it.
                customViewHolder.edtQty.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            float qty = 0;
                            int nobox = 0;

                            qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.edtQty.getText()).toString());
                            nobox = Utils.String2Int(Objects.requireNonNull(customViewHolder.edtBox.getText()).toString());
                            if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                                float sqmbox = feedItem.getSQMBOX();
                                if (qty != 0) {
                                    nobox = (int) Math.ceil(qty / sqmbox);
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                                } else if (nobox != 0)
                                    qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                            }

                            manipulationClickListener.onUpdateClick(v, i, qty, nobox);
                        } catch (Exception ex) {
                            Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                        }
                        return true;
                    }
                    return false;
                });

                // Adds one to the typed quantity. For tile items the box count is recomputed and
                // the quantity snapped to whole boxes. For other items nobox is sent as 0.
                // Example: qty 2 with SQMBOX 1.5 gives 3, then 3 / 1.5 = 2 boxes, so qty
                // = 3.000.
                customViewHolder.btnQtyAdd.setOnClickListener(view -> {
                    try {
                        float qty = 0;
                        int nobox = 0;

                        qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.edtQty.getText()).toString()) + 1;
                        if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                            float sqmbox = feedItem.getSQMBOX();
                            if (qty != 0) {
                                nobox = (int) Math.ceil(qty / sqmbox);
                                qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                            }
                        }
                        manipulationClickListener.onUpdateClick(view, i, qty, nobox);
                    } catch (Exception ex) {
                        Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                    }
                });
                // Subtracts one from the typed quantity. For tile items a result of exactly 0 is
                // sent as 0 quantity and 0 boxes; otherwise it is snapped up to whole boxes.
                // Example: 3.5 with SQMBOX 1.5 gives 2.5, and 2.5 / 1.5 rounds up to 2 boxes, so
                // the quantity is 3.000.
                customViewHolder.btnQtyMinus.setOnClickListener(view -> {
                    try {
                        float qty = 0;
                        int nobox = 0;

                        qty = Utils.String2Float(Objects.requireNonNull(customViewHolder.edtQty.getText()).toString()) - 1;
                        if (feedItem.getTileItem().equalsIgnoreCase("Y")) {
                            float sqmbox = feedItem.getSQMBOX();
                            if (qty != 0) {
                                nobox = (int) Math.ceil(qty / sqmbox);
                                qty = Utils.sg_RoundTo((nobox * sqmbox), 3);
                            }
                        }
                        manipulationClickListener.onUpdateClick(view, i, qty, nobox);
                    } catch (Exception ex) {
                        Utils.MessageDialog(mContext, "Error: " + feedItem.getDescription1(), ex.getMessage(), 1).show();
                    }
                });

                // Colours are set on every bind because holders are reused: the cost is green only
                // when the line total is above 0, and black for 0 or less.
                customViewHolder.txtDesc.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                if (lt > 0)
                    customViewHolder.txtCost.setTextColor(mContext.getResources().getColor(R.color.colorGreenLight));
                else
                    customViewHolder.txtCost.setTextColor(mContext.getResources().getColor(R.color.colorBlack));

            });
        } catch (Exception e) {
            // fillInStackTrace only refills the exception's stack trace; the error reaches the
            // user only through the toast.
            e.fillInStackTrace();
            Toast.makeText(mContext, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList != null ? feedItemList.size() : 0;
    }

    /**
     * Stores the listener; the delete handler reads this field at click time, not at bind time.
     */
    public void setOnDeleteClickListner(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void setOnManipulationClickListener(ManipulationClickListener manipulationClickListener) {
        this.manipulationClickListener = manipulationClickListener;
    }

    public interface EditClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * onUpdateClick carries the values the row computed. For tile items quantity and box count are
     * already in step. For other items both come as typed from the Enter and Done handlers, while
     * the quantity buttons send 0 boxes and the box buttons send quantity 0.
     */
    public interface ManipulationClickListener {

        void onUpdateClick(View view, int position, float qty, int nobox);

        void onInfoClick(View view, int position);
    }

    public interface DeleteClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Finds each row view once per holder. Field names differ from the layout ids: edtQty is bound
     * to txtQty and edtBox to txtNoBox.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView txtCost;
        final TextView txtDesc;
        final TextInputEditText edtQty;
        final TextInputEditText edtBox;
        final View vwQty;
        final View vwBox;
        final ImageButton btnDelete;
        final ImageButton btnInfo;
        final ImageButton btnBoxAdd;
        final ImageButton btnBoxMinus;
        final ImageButton btnQtyAdd;
        final ImageButton btnQtyMinus;


        CustomViewHolder(View view) {
            super(view);
            txtCost = view.findViewById(R.id.txtCost);
            txtDesc = view.findViewById(R.id.txtDesc);
            edtQty =  view.findViewById(R.id.txtQty);
            edtBox =  view.findViewById(R.id.txtNoBox);
            vwQty = view.findViewById(R.id.vwQty);
            vwBox =  view.findViewById(R.id.vwBox);
            btnDelete = view.findViewById(R.id.btnDelete);
            btnInfo = view.findViewById(R.id.btnInfo);
            btnBoxAdd = view.findViewById(R.id.btnBoxAdd);
            btnBoxMinus = view.findViewById(R.id.btnBoxMinus);
            btnQtyAdd = view.findViewById(R.id.btnQtyAdd);
            btnQtyMinus= view.findViewById(R.id.btnQtyMinus);

        }
    }
}
