/*
 * Wraps one PrintOrder under print_order; null until the field is filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.PrintOrder;

public class PrintOrderResult {

    private PrintOrder print_order;

    public PrintOrder getPrint_order() {
        return print_order;
    }
}
