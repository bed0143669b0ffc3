/*
 * A customer record, the kind a customer search returns in Customers.items, made Parcelable so it
 * can be handed between Android components. writeToParcel and the private Parcel constructor move
 * the seven String fields in one fixed order, and CREATOR connects the two for the framework.
 * cc_emails and notes have getters but no setters, so here they can only be filled from a parcel
 * or by direct field access.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

import android.os.Parcel;
import android.os.Parcelable;

public class Customer implements Parcelable {

    private String id;
    private String email;
    private String name;
    /**
     * Holds either a CPF or a CNPJ as text; nothing here checks which one it is or whether it is
     * valid.
     */
    private String cpf_cnpj;
    private String cc_emails;
    private String notes;
    private String default_payment_method_id;

    /**
     * Leaves every field null, for code that fills the object through its setters.
     */
    public Customer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCpf_cnpj() {
        return cpf_cnpj;
    }

    public void setCpf_cnpj(String cpf_cnpj) {
        this.cpf_cnpj = cpf_cnpj;
    }

    public String getCc_emails() {
        return cc_emails;
    }

    public String getNotes() {
        return notes;
    }

    public String getDefault_payment_method_id() {
        return default_payment_method_id;
    }

    public void setDefault_payment_method_id(String default_payment_method_id) {
        this.default_payment_method_id = default_payment_method_id;
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in Customer(Parcel); a new field goes at the same
        // position in both, or every later field is read into the wrong slot.
        out.writeString(this.id);
        out.writeString(this.email);
        out.writeString(this.name);
        out.writeString(this.cpf_cnpj);
        out.writeString(this.cc_emails);
        out.writeString(this.notes);
        out.writeString(this.default_payment_method_id);
    }

    /**
     * Android looks up this static field by name to rebuild a Customer; newArray only allocates,
     * with every slot null.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    /**
     * Reads back in the order writeToParcel wrote; a string written as null comes back as null.
     */
    private Customer(Parcel in) {
        this.id = in.readString();
        this.email = in.readString();
        this.name = in.readString();
        this.cpf_cnpj = in.readString();
        this.cc_emails = in.readString();
        this.notes = in.readString();
        this.default_payment_method_id = in.readString();
    }
}
