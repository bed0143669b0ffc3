/*
 * Carries a print order update as a list of Billing entries plus a status int. The setter stores
 * the caller's list itself, not a copy, and the list stays null until it is set.
 */
package br.com.torvatix.babygram.ApiParameters;

import br.com.torvatix.babygram.Model.Billing;

import java.util.ArrayList;

/**
 * status follows OrderStatusEnum; left unset it is 0 (Pending).
 */
public class PrintOrderUpdateParam {

    private ArrayList<Billing> billings;
    private int status;

    public ArrayList<Billing> getBillings() {
        return billings;
    }

    public void setBillings(ArrayList<Billing> billings) {
        this.billings = billings;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
