/*
 * Feeds a RecyclerView from a list of PaymentMethodItem, one credit_card_item row each.
 * onBindViewHolder decides whether a row's card is the default by comparing its payment method id
 * with the stored default id, hands the item to the holder, then wraps the row's layout params for
 * SuperSLIM. Taps, long presses and radio button clicks all go to static listeners on
 * CreditCardsFragment, so the adapter itself keeps no click state.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.torvatix.babygram.Enums.CreditCardEnum;
import br.com.torvatix.babygram.Helpers.CreditCardHelper;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

/**
 * The user's saved cards in a single linear section, the default one checked. It keeps the
 * caller's list itself, not a copy.
 */
public class CreditCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller, so any change the caller makes to this list must be followed by a
     * notify call, or getItemCount and the shown rows disagree.
     */
    private final ArrayList<PaymentMethodItem> mItems;
    /**
     * May be null, in which case no row is checked.
     */
    private String mDefaultPaymentMethodId;

    public CreditCardsAdapter(Context context, ArrayList<PaymentMethodItem> itemList, String defaultPaymentMethodId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = itemList;
        mDefaultPaymentMethodId = defaultPaymentMethodId;
    }

    /**
     * Returns the item typed as Object, so callers cast it to PaymentMethodItem; a position
     * outside the list throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.credit_card_item, parent, false);
        return new CreditCardViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentMethodItem item = mItems.get(position);
        View itemView = holder.itemView;
        // A row is the default only when both ids are non-null and equal: with a default id of abc
        // only the row whose payment method id is abc is checked, and a null default id checks
        // none.
        boolean isDefault = (item.paymentMethod != null && mDefaultPaymentMethodId != null
                && mDefaultPaymentMethodId.equals(item.paymentMethod.getId()));

        ((CreditCardViewHolder) holder).bindItem(item, isDefault, position);

        // Every row is put in one section that starts at position 0 and is laid out linearly, so
        // SuperSLIM treats the whole list as a single linear section.
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
        lp.setSlm(LinearSLM.ID);
        lp.setFirstPosition(0);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Every row is rebound, because both the old and the new default change their checked state.
     */
    public void updateDefaultPaymentMethodId(String defaultPaymentMethodId) {
        mDefaultPaymentMethodId = defaultPaymentMethodId;
        notifyDataSetChanged();
    }

    private static class CreditCardViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgCreditCardBrand;
        private TextView txtCreditCardBrand;
        private TextView txtCreditCardDisplayNumber;
        private RadioButton btDefaultCreditCard;

        CreditCardViewHolder(Context context, View itemView) {
            super(itemView);

            imgCreditCardBrand = (ImageView) itemView.findViewById(R.id.imgCreditCardBrand);
            txtCreditCardBrand = (TextView) itemView.findViewById(R.id.txtCreditCardBrand);
            txtCreditCardDisplayNumber = (TextView) itemView.findViewById(R.id.txtCreditCardDisplayNumber);
            btDefaultCreditCard = (RadioButton) itemView.findViewById(R.id.btDefaultCreditCard);

            // The typefaces are created once for each new holder, not again on each bind.
            txtCreditCardBrand.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf"));
            txtCreditCardDisplayNumber.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Regular.ttf"));
            // A tap chooses the card; a long press opens CreditCardsFragment's delete menu.
            itemView.setOnClickListener(CreditCardsFragment.myOnClickListener);
            itemView.setOnCreateContextMenuListener(CreditCardsFragment.myOnCreateContextMenuListener);
        }

        /**
         * Holders are recycled, so an item without card data blanks the texts.
         */
        void bindItem(PaymentMethodItem item, boolean isDefault, int position) {
            // Empty strings, not null, so a row without card data shows empty texts instead of
            // keeping the previous row's values.
            String brand = "";
            String displayNumber = "";
            if (item.paymentMethod != null && item.paymentMethod.getData() != null) {
                brand = item.paymentMethod.getData().getBrand();
                displayNumber = item.paymentMethod.getData().getDisplay_number();
            }

            // The brand name is turned into a CreditCardEnum and that into a drawable resource; an
            // empty brand goes through the same lookup.
            imgCreditCardBrand.setImageResource(CreditCardHelper.getCreditCardResource(CreditCardEnum.getTypeByName(brand)));
            txtCreditCardBrand.setText(brand);
            txtCreditCardDisplayNumber.setText(displayNumber);
            btDefaultCreditCard.setChecked(isDefault);

            // The position is stored on every bind, so it matches the row's current position.
            btDefaultCreditCard.setTag(position);
            // One static listener serves every row's button, so the tag set just above is the only
            // thing that tells the rows apart.
            btDefaultCreditCard.setOnClickListener(CreditCardsFragment.onBtDefaultCreditCardClickListener);
        }
    }
}
