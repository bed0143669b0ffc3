package br.com.torvatix.babygram.Helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberHelper {

    /**
     * Rounds half up to the given decimal places: round(-2.345, 2) gives -2.35.
     */
    public static double round(double value, int places) {
        return new BigDecimal(String.valueOf(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
