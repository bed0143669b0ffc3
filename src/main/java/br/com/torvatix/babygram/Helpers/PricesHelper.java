/*
 * Looks up the photo price and the shipping price for a photo count from the price tiers held by
 * Globals. Both methods use the same rule: scan every tier and keep the value of the last one
 * whose minimum size the count reaches.
 */
package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.Model.Price;

import java.util.ArrayList;

public class PricesHelper {
    public PricesHelper() {
    }

    /**
     * The result comes from the last matching tier in list order, not the one with the largest
     * minimum. With tiers min 1 at "2.50" and min 10 at "2.00", a count of 12 matches both and
     * returns 2.00. No list, an empty list or no matching tier gives 0.0.
     */
    public static Double getPhotoValue(int photosCount)
    {
        Double photoValue = 0.00;

        ArrayList<Price> photoPrices = Globals.getInstance().getCurrentPhotoPrices();

        if (photoPrices != null && photoPrices.size() > 0)
        {
            for (Price photoPrice : photoPrices)
            {
                if (photoPrice != null)
                {
                    if (photosCount >= photoPrice.getMin_size())
                    {
                        try
                        {
                            photoValue = Double.parseDouble(photoPrice.getValue());
                        }
                        catch (NumberFormatException nfe)
                        {
                            // A tier whose value text is not a number is ignored, and the value
                            // from an earlier match, or 0.0, is kept.
                            nfe.printStackTrace();
                        }
                    }
                }
            }
        }

        return photoValue;
    }

    /**
     * Same last-match rule as getPhotoValue, applied to the shipping tiers.
     */
    public static Double getShippingValue(int photosCount)
    {
        Double shippingValue = 0.00;

        ArrayList<Price> shippingPrices = Globals.getInstance().getCurrentShippingPrices();

        if (shippingPrices != null && shippingPrices.size() > 0)
        {
            for (Price shippingPrice : shippingPrices)
            {
                if (shippingPrice != null)
                {
                    if (photosCount >= shippingPrice.getMin_size())
                    {
                        try
                        {
                            shippingValue = Double.parseDouble(shippingPrice.getValue());
                        }
                        catch (NumberFormatException nfe)
                        {
                            nfe.printStackTrace();
                        }
                    }
                }
            }
        }

        return shippingValue;
    }
}
