package br.com.torvatix.babygram.iugu.ApiModel;

import java.util.ArrayList;

/**
 * Answer to an invoice creation. Only id is read; items, variables, logs and bank_slip are kept as Gson maps them.
 */
public class InvoiceResult {

    private String id;
    private ArrayList<InvoiceResultItem> items;
    private ArrayList<Variable> variables;
    private ArrayList<LogItem> logs;
    private BankSlip bank_slip;

    public String getId() {
        return id;
    }
}
