/*
 * Wraps a list of DiscountCoupon under discount_coupons, and the getter keeps that underscore name
 * as getDiscount_coupons.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.DiscountCoupon;

import java.util.ArrayList;

public class DiscountCouponsResult {

    private ArrayList<DiscountCoupon> discount_coupons;

    public ArrayList<DiscountCoupon> getDiscount_coupons() {
        return discount_coupons;
    }
}
