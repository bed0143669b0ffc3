/*
 * Parcelable pair of a payment kind and an optional PaymentMethod. The write side fills gaps: with
 * no kind set, it writes CreditCard when a PaymentMethod is present and BankSlip otherwise. When
 * the PaymentMethod is null it writes an empty one instead. The private constructor reads the two
 * values back in the same order.
 */
package br.com.torvatix.babygram;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Enums.PaymentMethodItemTypeEnum;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;

public class PaymentMethodItem implements Parcelable {

    public PaymentMethodItemTypeEnum paymentMethodItemTypeEnum;
    public PaymentMethod paymentMethod;

    public PaymentMethodItem() {
    }

    public PaymentMethodItem(PaymentMethodItemTypeEnum paymentMethodItemTypeEnum, PaymentMethod paymentMethod) {
        this.paymentMethodItemTypeEnum = paymentMethodItemTypeEnum;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Example: kind null and paymentMethod set gives the CreditCard value; both null gives the
        // BankSlip value.
        out.writeInt((paymentMethodItemTypeEnum != null ? paymentMethodItemTypeEnum.getTypeValue() : (paymentMethod != null ? PaymentMethodItemTypeEnum.CreditCard.getTypeValue() : PaymentMethodItemTypeEnum.BankSlip.getTypeValue())));
        // An empty PaymentMethod stands in for null, so a read-back item holds a non-null empty
        // PaymentMethod instead.
        out.writeParcelable(paymentMethod != null ? paymentMethod : new PaymentMethod(), flags);
    }

    public static final Parcelable.Creator<PaymentMethodItem> CREATOR
            = new Parcelable.Creator<PaymentMethodItem>() {
        public PaymentMethodItem createFromParcel(Parcel in) {
            return new PaymentMethodItem(in);
        }

        public PaymentMethodItem[] newArray(int size) {
            return new PaymentMethodItem[size];
        }
    };

    private PaymentMethodItem(Parcel in) {
        // The int is used as an index into values(), so each type value written must equal that
        // constant's position in the enum.
        paymentMethodItemTypeEnum = PaymentMethodItemTypeEnum.values()[in.readInt()];
        // Read in the same order as it was written: kind first, then the PaymentMethod.
        paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
    }
}
