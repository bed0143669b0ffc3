/*
 * A saved card as the gateway returns it, with the nested Data (brand and masked number) and
 * Errors (refusal messages). All three are Parcelable, so a card can be handed between Android
 * components. The outer writeToParcel writes id and then each nested object through
 * writeParcelable, which records the class name so the reading side, given that class's loader,
 * can find its CREATOR. A null data or errors goes through the round trip and comes back null. No
 * setters exist, so the fields are only filled from a parcel or by direct field access.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A saved card of a customer. errors is set instead of id when the gateway refuses the card.
 */
public class PaymentMethod implements Parcelable {

    private String id;
    private Data data;
    private Errors errors;

    /**
     * Leaves every field null, for code that fills the fields after construction.
     */
    public PaymentMethod() {
    }

    public String getId() {
        return id;
    }

    public Data getData() {
        return data;
    }

    public Errors getErrors() {
        return errors;
    }

    /**
     * The card as the gateway shows it: brand and masked number.
     */
    public static class Data implements Parcelable {

        private String brand;
        private String display_number;

        public Data() {
        }

        public String getBrand() {
            return brand;
        }

        public String getDisplay_number() {
            return display_number;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.brand);
            out.writeString(this.display_number);
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        /**
         * Reads brand, then display_number, the same order Data.writeToParcel wrote them.
         */
        private Data(Parcel in) {
            this.brand = in.readString();
            this.display_number = in.readString();
        }
    }

    /**
     * The messages of a refused card.
     */
    public static class Errors implements Parcelable {

        /**
         * One entry per message; writeStringList and createStringArrayList turn a null list back
         * into null.
         */
        private ArrayList<String> data;

        public Errors() {
        }

        public ArrayList<String> getData() {
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeStringList(this.data);
        }

        public static final Creator<Errors> CREATOR = new Creator<Errors>() {
            public Errors createFromParcel(Parcel in) {
                return new Errors(in);
            }

            public Errors[] newArray(int size) {
                return new Errors[size];
            }
        };

        private Errors(Parcel in) {
            this.data = in.createStringArrayList();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        // writeParcelable stores the class name before the contents so readParcelable below can
        // reach Data.CREATOR, and a null is written as a marker that reads back as null.
        out.writeParcelable(this.data, flags);
        out.writeParcelable(this.errors, flags);
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    /**
     * Must read id, data and errors in the order writeToParcel wrote them.
     */
    private PaymentMethod(Parcel in) {
        this.id = in.readString();
        // Passing Data's own class loader lets the class named in the parcel be loaded; a loader
        // that does not know the app's classes could not resolve it.
        this.data = in.readParcelable(Data.class.getClassLoader());
        this.errors = in.readParcelable(Errors.class.getClassLoader());
    }
}
