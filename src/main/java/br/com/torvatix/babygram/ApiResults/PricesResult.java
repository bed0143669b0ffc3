/*
 * Wraps a list of Price; the getter returns the list itself, null if never filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Price;

import java.util.ArrayList;

public class PricesResult {

    private ArrayList<Price> prices;

    public ArrayList<Price> getPrices() {
        return prices;
    }
}
