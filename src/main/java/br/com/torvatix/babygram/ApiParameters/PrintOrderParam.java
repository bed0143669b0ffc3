/*
 * Gathers the parts of a print order request: the chosen posts as IdKey entries, an address id, a
 * discount coupon id and a list of Billing entries, all held as mutable bean fields.
 */
package br.com.torvatix.babygram.ApiParameters;

import br.com.torvatix.babygram.Model.Billing;

import java.util.ArrayList;

public class PrintOrderParam {

    private ArrayList<IdKey> posts;
    private int address_id;
    private int discount_coupon_id;
    private ArrayList<Billing> billings;

    /**
     * Leaves both lists null and both ids at zero until the setters run.
     */
    public PrintOrderParam() {
    }

    /**
     * Sets only the posts; address and coupon ids stay zero and billings stays null.
     */
    public PrintOrderParam(ArrayList<IdKey> posts) {
        this.posts = posts;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public ArrayList<IdKey> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<IdKey> posts) {
        this.posts = posts;
    }

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public int getDiscount_coupon_id() {
        return discount_coupon_id;
    }

    public void setDiscount_coupon_id(int discount_coupon_id) {
        this.discount_coupon_id = discount_coupon_id;
    }

    public ArrayList<Billing> getBillings() {
        return billings;
    }

    public void setBillings(ArrayList<Billing> billings) {
        this.billings = billings;
    }
}
