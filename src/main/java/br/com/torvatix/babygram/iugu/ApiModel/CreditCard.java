/*
 * Holds, with plain getters and setters and no checks, the card data a caller sets before saving a
 * card or renaming a saved one: number, security code, holder's first and last name, expiry month
 * and year, and whether the card becomes the default. Month and year are ints, so 0 in either
 * means it was never set, and nothing here rejects a value out of range.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

/**
 * A card to save as a payment method. With paymentMethodId set, only the description of that payment method is
 * updated.
 */
public class CreditCard {

    private String paymentMethodId;
    private String description;
    /**
     * Kept as a String because a 16-digit number is beyond int's range and every digit must stay
     * as typed.
     */
    private String number;
    /**
     * A String, so a code such as 012 keeps its leading zero.
     */
    private String verification_value;
    private String first_name;
    private String last_name;
    /**
     * No range check: the caller must keep it between 1 and 12.
     */
    private int month;
    /**
     * Whether the year has two or four digits is up to the caller; nothing here converts it.
     */
    private int year;
    /**
     * False unless set, so a saved card does not become the default by itself.
     */
    private boolean set_as_default;

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVerification_value() {
        return verification_value;
    }

    public void setVerification_value(String verification_value) {
        this.verification_value = verification_value;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isSet_as_default() {
        return set_as_default;
    }

    public void setSet_as_default(boolean set_as_default) {
        this.set_as_default = set_as_default;
    }
}
