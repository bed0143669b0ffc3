/*
 * Wraps a list of PrintOrder under print_orders; the getter keeps the underscore name and returns
 * the list itself.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.PrintOrder;

import java.util.ArrayList;

public class PrintOrdersResult {

    private ArrayList<PrintOrder> print_orders;

    public ArrayList<PrintOrder> getPrint_orders() {
        return print_orders;
    }
}
