/*
 * Plain holder, with getters and setters and no checks, for one invoice line: the customer it is
 * billed to, a due date, a text, a count, a price in whole cents and the payment form as a string.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

import java.util.Date;

/**
 * One item of an invoice, with its due date and payment form (InvoicePayableWithEnum); IuguApiClient sends it as
 * query parameters.
 */
public class InvoiceItem {

    private String customerId;
    /**
     * Date is mutable and the getter returns this same instance, so changing the returned Date
     * changes this item.
     */
    private Date dueDate;
    private String description;
    private int quantity;
    /**
     * Whole cents: 50.00 is stored as 5000.
     */
    private int priceCents;
    /**
     * Free text: nothing here limits it to the values of InvoicePayableWithEnum.
     */
    private String payable_with;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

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

    public String getPayable_with() {
        return payable_with;
    }

    public void setPayable_with(String payable_with) {
        this.payable_with = payable_with;
    }
}
