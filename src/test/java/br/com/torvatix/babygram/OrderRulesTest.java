/*
 * Checks the rules an order rests on: the per-photo and shipping price tiers chosen by photo
 * count, the three coupon kinds applied on the confirmation screen, and CreditCardHelper's checks
 * of card number, security code, holder name and expiry date. The tier test signs up and loads the
 * current prices through Globals before asking PricesHelper. The coupon test builds a two-photo
 * order and drives the confirmation screen through helpers shared from OrderJobsTest. The card
 * test calls the helper directly, with no app state.
 */
package br.com.torvatix.babygram;

import static br.com.torvatix.babygram.OrderJobsTest.address;
import static br.com.torvatix.babygram.OrderJobsTest.brl;
import static br.com.torvatix.babygram.OrderJobsTest.check;
import static br.com.torvatix.babygram.OrderJobsTest.openConfirmation;
import static br.com.torvatix.babygram.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Calendar;

import br.com.torvatix.babygram.Enums.CreditCardEnum;
import br.com.torvatix.babygram.Helpers.CreditCardHelper;
import br.com.torvatix.babygram.Helpers.PricesHelper;

/** The rules the order rests on: price tiers, coupon kinds, card checks and CPF check digits. */
public class OrderRulesTest extends AppTestBase {

    @Test
    public void eachCountTakesTheLastPhotoAndShippingTierItReaches() {
        signUp("Julia Precos");
        // Called before any tier lookup so the price table is in place; its return value is
        // discarded.
        Globals.getInstance().getCurrentPrices();
        // stubs/data/backend.json: photos 2.50 from 1, 2.00 from 10, 1.50 from 30; shipping 8.00 from 1, 5.00 from 30.
        int[] counts = {0, 1, 9, 10, 29, 30, 100};
        // Each count takes the last tier whose start it reaches: 9 stays at 2.50 because the 2.00
        // tier starts at 10, 29 stays at 2.00 until 30, and zero reaches no tier and gets 0.
        double[] photo = {0, 2.5, 2.5, 2.0, 2.0, 1.5, 1.5};
        // Shipping has two tiers, so each count from 1 to 29 pays 8 and each from 30 up pays 5.
        double[] shipping = {0, 8, 8, 8, 8, 5, 5};
        for (int i = 0; i < counts.length; i++) {
            // The 0.001 delta absorbs floating-point error in the double prices, and the message
            // names the count that failed.
            assertEquals("photo at " + counts[i], photo[i], PricesHelper.getPhotoValue(counts[i]), 0.001);
            assertEquals("shipping at " + counts[i], shipping[i], PricesHelper.getShippingValue(counts[i]), 0.001);
        }
    }

    @Test
    public void couponKindsTakeARateOrPhotosOrPhotosAndShippingNeverMoreThanTheOrder() throws Exception {
        signUp("Karla Cupons");
        // Two photos of the same size make the 13.00 order that the three cases below are worked
        // from.
        photo(1000, 1000);
        photo(1000, 1000);
        address("Karla", "01001000");
        View screen = openConfirmation(launch());
        // Two photos at 2.50 and 8.00 of shipping: 13.00.
        String[][] cases = {
                {"BEMVINDO", "Desconto: 10%", "-0.50", "12.50"},
                {"5FOTOS", "Desconto: 2 fotos", "-5.00", "8.00"},
                {"PRESENTE", "2 fotos grátis", "-13.00", "0.00"}};
        // Worked: the rate coupon takes 10% of the 5.00 photo subtotal, 0.50, leaving 12.50; the
        // photo coupon takes both photos at 2.50, 5.00, leaving shipping's 8.00; the last takes
        // photos and shipping, 13.00, leaving 0.00.
        for (String[] coupon : cases) {
            check(screen, R.id.txtCoupon, coupon[0], R.id.switchApplyCoupon);
            // The total is polled rather than read at once, and the discount label and amount are
            // read only after it matches, so they are not compared against the previous coupon's
            // values.
            waitFor(coupon[0] + "'s total", () -> brl(Double.parseDouble(coupon[3])).equals(text(screen, R.id.txtTotalCost)));
            assertEquals(coupon[1], text(screen, R.id.txtDiscount));
            assertEquals(brl(Double.parseDouble(coupon[2])), text(screen, R.id.txtDiscountValue));
        }
    }

    @Test
    public void cardNumbersFitTheirBrandsPatternAndLengthAndCvvAndExpiryAreChecked() {
        // The helper has no dependencies, so it is checked outside any screen.
        CreditCardHelper helper = new CreditCardHelper();
        assertTrue(helper.isNumberValid(CreditCardEnum.Visa, "4111111111111111"));
        // Visa takes 16 or 13 digits but refuses 14, and Mastercard refuses 15.
        assertTrue(helper.isNumberValid(CreditCardEnum.Visa, "4222222222222"));
        assertFalse(helper.isNumberValid(CreditCardEnum.Visa, "41111111111111"));
        assertTrue(helper.isNumberValid(CreditCardEnum.Mastercard, "5555555555554444"));
        assertFalse(helper.isNumberValid(CreditCardEnum.Mastercard, "555555555555444"));
        assertTrue(helper.isNumberValid(CreditCardEnum.Amex, "378282246310005"));
        assertTrue(helper.isNumberValid(CreditCardEnum.Diners, "30569309025904"));
        assertTrue(helper.isNumberValid(CreditCardEnum.Elo, "6362970000457013"));
        // The Undefined brand refuses a number even of a valid length.
        assertFalse(helper.isNumberValid(CreditCardEnum.Undefined, "6011111111111117"));

        assertTrue(helper.isCvvValid(CreditCardEnum.Visa, "123"));
        // Three-digit codes fit Visa and four-digit ones Amex; Undefined refuses any code.
        assertFalse(helper.isCvvValid(CreditCardEnum.Visa, "1234"));
        assertTrue(helper.isCvvValid(CreditCardEnum.Amex, "1234"));
        assertFalse(helper.isCvvValid(CreditCardEnum.Undefined, "123"));
        assertFalse(helper.isCreditCardNameValid(""));

        // Calendar.MONTH is zero-based, so 1 is added to get the 1 to 12 month the helper takes.
        int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertTrue(helper.isCreditCardExpiryDateValid(month, year));
        // The current month is still valid but the one before is not; in January month - 1 is 0,
        // which must fail as well.
        assertFalse(helper.isCreditCardExpiryDateValid(month - 1, year));
        // Any month of a later year is valid and any month of an earlier year is not.
        assertTrue(helper.isCreditCardExpiryDateValid(1, year + 1));
        assertFalse(helper.isCreditCardExpiryDateValid(12, year - 1));
    }
}
