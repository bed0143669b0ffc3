/*
 * Mutable holder for one charge line, a text, a count and a price in whole cents, which the caller
 * sets before the charge is sent and reads back through plain getters.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

/**
 * One item of a direct charge; IuguApiClient sends it as items[][description|quantity|price_cents].
 */
public class ChargeItem {

    private String description;
    private int quantity;
    /**
     * Whole cents, so 19.90 is stored as 1990; as an int it cannot go past 2147483647 cents, about
     * 21.4 million in currency units.
     */
    private int priceCents;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPriceCents() {
        return priceCents;
    }

    public void setPriceCents(int priceCents) {
        this.priceCents = priceCents;
    }
}
