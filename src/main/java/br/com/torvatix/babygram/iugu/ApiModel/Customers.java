package br.com.torvatix.babygram.iugu.ApiModel;

import java.util.ArrayList;

/**
 * Answer to a customer search: the matching customers.
 */
public class Customers {

    private ArrayList<Customer> items;

    public ArrayList<Customer> getItems() {
        return items;
    }
}
