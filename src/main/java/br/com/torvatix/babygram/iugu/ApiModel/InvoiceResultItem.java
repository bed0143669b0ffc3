/*
 * Plain data holder for one item, keeping price both as Integer price_cents and as String price.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

public class InvoiceResultItem {

    private String id;
    private String description;
    private Integer quantity;
    private Integer price_cents;
    private String price;
    private String updated_at;
    private String created_at;
}
