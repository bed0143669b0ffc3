/*
 * Binds one address to a list row. The constructor finds the recipient text, the details text and
 * the default-address radio button, loads their fonts from assets, and attaches the click and
 * context-menu listeners held in static fields of AddressesFragment. bindItem fills the row from
 * an Address, or blanks it when the address is null. It then tags the radio button with the
 * adapter position, so the fragment's shared radio listener can look the address up again.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.torvatix.babygram.Model.Address;

class AddressViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    private TextView txtRecipient;
    private TextView txtAddressDetails;
    private RadioButton btDefaultAddress;

    /**
     * The static listeners are read once, here, so AddressesFragment.onCreateView must assign them
     * before any holder is built; a listener that is still null leaves the row without that
     * handling.
     */
    AddressViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;
        txtRecipient = (TextView) itemView.findViewById(R.id.txtRecipient);
        txtAddressDetails = (TextView) itemView.findViewById(R.id.txtAddressDetails);
        btDefaultAddress = (RadioButton) itemView.findViewById(R.id.btDefaultAddress);

        txtRecipient.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf"));
        txtAddressDetails.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Regular.ttf"));
        itemView.setOnClickListener(AddressesFragment.myOnClickListener);
        itemView.setOnCreateContextMenuListener(AddressesFragment.myOnCreateContextMenuListener);
    }

    public void bindItem(Address address, boolean isDefaultAddress, int iPosition) {
        if (address != null) {
            txtRecipient.setText(address.getName());

            // A null or empty complement adds nothing; otherwise it becomes a dash suffix, e.g.
            // street "Main St", number "10", complement "Apt 3" gives "Main St, 10 - Apt 3".
            String strComplement = "";
            if (!TextUtils.isEmpty(address.getComplement()))
                strComplement = "- " + address.getComplement();

            // Gives three lines: street, number and complement; then neighborhood, city and state;
            // then the zip code.
            String strAddressDetails = String.format("%1$s, %2$s %3$s\n%4$s, %5$s, %6$s\n%7$s",
                    address.getStreet(), address.getNumber(), strComplement, address.getNeighborhood(), address.getCity(), address.getState(), address.getZip_code());
            txtAddressDetails.setText(strAddressDetails);
            btDefaultAddress.setChecked(isDefaultAddress);
        } else {
            txtRecipient.setText("");
            txtAddressDetails.setText("");
            btDefaultAddress.setChecked(false);
        }
        // Runs for null items too, so every bound row gets a current position tag.
        setListeners(iPosition);
    }

    private void setListeners(int iPosition) {
        // OnBtDefaultAddressClickListener reads this tag to find the row's address; it is set
        // again on every bind because recycled holders move to new positions.
        btDefaultAddress.setTag(iPosition);
        btDefaultAddress.setOnClickListener(AddressesFragment.onBtDefaultAddressClickListener);
    }

    @Override
    public String toString() {
        // Returns the recipient text as it is currently shown, which is empty for a row bound to
        // null.
        return txtRecipient.getText().toString();
    }
}
