/*
 * Orders Price objects by ascending min_size, so a sorted list runs from the smallest size range
 * upward.
 */
package br.com.torvatix.babygram.Comparators;

import br.com.torvatix.babygram.Model.Price;

import java.util.Comparator;

public class PriceRangeComparator implements Comparator<Price> {
    @Override
    public int compare(Price priceObjectA, Price priceObjectB) {
        // Returns 0 for equal min sizes, -1 when A's is smaller and 1 otherwise; for example,
        // sizes 10 and 20 give -1.
        return priceObjectA.getMin_size() == priceObjectB.getMin_size() ? 0 : priceObjectA.getMin_size() < priceObjectB.getMin_size() ? -1 : 1;
    }
}
