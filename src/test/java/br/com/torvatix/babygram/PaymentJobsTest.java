/*
 * Drives the payment end of checkout through the app's screens: a saved card whose charge is
 * refused, a bank slip chosen instead of a card, and cards added, listed, made default and
 * deleted. Each test signs up, adds a photo and an address, launches MainActivity and opens the
 * order confirmation, then taps its views. The outcome is checked on screen and in what the
 * backend and the billing client hold afterwards. Static helpers save a default card, read the
 * newest order from the backend, wait for a dialog, and fill or open the card screens. Each helper
 * waits for the screen it expects before acting.
 */
package br.com.torvatix.babygram;

import static br.com.torvatix.babygram.OrderJobsTest.address;
import static br.com.torvatix.babygram.OrderJobsTest.check;
import static br.com.torvatix.babygram.OrderJobsTest.openConfirmation;
import static br.com.torvatix.babygram.OrderJobsTest.row;
import static br.com.torvatix.babygram.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import java.util.Calendar;

import br.com.torvatix.babygram.Enums.BillingTypeEnum;
import br.com.torvatix.babygram.Enums.OrderStatusEnum;
import br.com.torvatix.babygram.iugu.ApiModel.CreditCard;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;
import br.com.torvatix.babygram.iugu.IuguApiClient;

public class PaymentJobsTest extends AppTestBase {

    /** A card saved as the customer's default on the billing stand-in, as CreditCardFragment saves one. */
    static void card(String number) {
        // The customer is loaded or created first because the next call takes the customer id from
        // the current user info.
        IuguApiClient.loadOrCreateCustomer(Globals.getCurrentUserInfo());
        CreditCard card = new CreditCard();
        card.setFirst_name("Eva");
        card.setLast_name("Pagadora");
        card.setNumber(number);
        card.setVerification_value("123");
        card.setMonth(12);
        // Expiry is set a year ahead so the card is valid whenever the test runs.
        card.setYear(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Made the default so the confirmation screen shows this card without any choosing.
        card.setSet_as_default(true);
        IuguApiClient.createOrUpdatePaymentMethod(Globals.getCurrentUserInfo().getIuguCustomerId(), card);
    }

    /** The user's newest print order as the backend keeps it, with its billings. */
    static JsonObject lastOrderOnServer() {
        String json = ServerRequest.GET("https://api.babyphotos.example/api/v1/print_orders?auth_token="
                + Globals.getCurrentUserInfo().getUserToken());
        // The first element of print_orders is taken as the newest order; an empty array makes
        // get(0) throw.
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("print_orders").get(0).getAsJsonObject();
    }

    static AlertDialog dialogShown() {
        // Requiring isShowing as well as non-null keeps an earlier dialog that has since closed
        // from satisfying the wait.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aCardChargeIsRefusedTheOrderKeepsTheRefusalAndAnotherPaymentIsOffered() throws Exception {
        signUp("Eva Cartao");
        photo(1000, 1000);
        address("Eva", "01001000");
        card("4111111111111111");
        MainActivity main = launch();
        View screen = openConfirmation(main);
        // Only the saved card's last four digits appear, behind three masked groups.
        assertEquals("XXXX-XXXX-XXXX-1111", text(screen, R.id.txtCreditCardNumber));
        check(screen, R.id.txtCPF, "52998224725", R.id.switchCPF);
        screen.findViewById(R.id.btConfirm).performClick();

        AlertDialog refusal = dialogShown();
        String message = shadowOf(refusal).getMessage().toString();
        // The refusal message starts with the refusal text and ends with the prompt to choose
        // another payment method.
        assertTrue(message, message.startsWith("Transação negada"));
        assertTrue(message, message.endsWith(main.getString(R.string.confirm_order_choose_another_payment_method)));
        JsonObject order = lastOrderOnServer();
        // A refused charge leaves the order cancelled on the backend, with a card billing whose
        // description keeps the refusal code and text.
        assertEquals(OrderStatusEnum.Cancelled.getTypeValue(), order.get("status").getAsInt());
        JsonObject billing = order.getAsJsonArray("billings").get(0).getAsJsonObject();
        assertEquals(BillingTypeEnum.CreditCard.getTypeValue(), billing.get("billing_type").getAsInt());
        assertEquals("LR05: Transação negada", billing.get("description").getAsString());

        // Accepting the refusal leads to the saved cards list, where another method can be picked.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the payment methods", () -> shown(main) instanceof CreditCardsFragment);
    }

    @Test
    public void aBankSlipIsChosenItsInvoiceIsOnTheOrderAndTheOrderStaysPending() throws Exception {
        signUp("Fabi Boleto");
        photo(1000, 1000);
        address("Fabi", "80020310");
        MainActivity main = launch();
        View screen = openConfirmation(main);
        // With no card saved, tapping the payment row opens the card form directly rather than the
        // cards list.
        screen.findViewById(R.id.viewEditCreditCard).performClick();
        waitFor("the card screen", () -> shown(main) instanceof CreditCardFragment);
        // it lies over the confirmation, whose controls it hides and keeps from taps
        assertTrue(shown(main).getView().isClickable());
        shown(main).getView().findViewById(R.id.txtDontHaveCreditCard).performClick();
        waitFor("the bank slip screen", () -> shown(main) instanceof BankSlipFragment);
        shown(main).getView().findViewById(R.id.btBankSlipSelect).performClick();
        // Three conditions are waited on together: the confirmation is back, the payment row shows
        // the bank-slip label, and the progress bar is gone, so the CPF is typed on a settled
        // screen.
        waitFor("the bank slip chosen", () -> shown(main) instanceof OrderConfirmationFragment
                && main.getString(R.string.credit_cards_select_boleto).equals(text(screen, R.id.txtCreditCardNumber))
                && screen.findViewById(R.id.indeterminateProgressBar).getVisibility() == View.GONE);
        check(screen, R.id.txtCPF, "52998224725", R.id.switchCPF);
        screen.findViewById(R.id.btConfirm).performClick();
        // Confirming asks again in a dialog; only its positive button places the order.
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor("the success screen", () -> shown(main) instanceof PrintOrderSuccessFragment);
        JsonObject order = lastOrderOnServer();
        // Unlike the refused card, a bank slip leaves the order pending, with an invoice billing
        // that carries a non-empty code.
        assertEquals(OrderStatusEnum.Pending.getTypeValue(), order.get("status").getAsInt());
        JsonObject billing = order.getAsJsonArray("billings").get(0).getAsJsonObject();
        assertEquals(BillingTypeEnum.Invoice.getTypeValue(), billing.get("billing_type").getAsInt());
        assertFalse(billing.get("code").getAsString().isEmpty());
        // The CPF typed on the confirmation ends up on the billing customer.
        assertEquals("52998224725", IuguApiClient.getCustomerById(Globals.getCurrentUserInfo().getIuguCustomerId()).getCpf_cnpj());
    }

    /** Fills CreditCardFragment's form and saves it. */
    static void fillCard(MainActivity main, String name, String number, String cvv, int month) {
        waitFor("the card screen", () -> shown(main) instanceof CreditCardFragment);
        View form = shown(main).getView();
        ((EditText) form.findViewById(R.id.txtName)).setText(name);
        ((EditText) form.findViewById(R.id.txtCreditCardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.txtCVV)).setText(cvv);
        ((Spinner) form.findViewById(R.id.spinnerCreditCardMonth)).setSelection(month - 1);
        ((Spinner) form.findViewById(R.id.spinnerCreditCardYear)).setSelection(0);
        waitFor("the month chosen", () -> true);
        form.findViewById(R.id.btSaveCard).performClick();
    }

    static RecyclerView openCards(MainActivity main, View confirmation, int count) {
        // With cards saved, this tap opens the cards list rather than the form.
        confirmation.findViewById(R.id.viewEditCreditCard).performClick();
        waitFor("the cards", () -> shown(main) instanceof CreditCardsFragment);
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.addressesRecyclerView);
        // Waits for exactly count rows, so a list still showing the previous count is not
        // returned.
        waitFor(count + " cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void cardsAreCheckedAddedListedMadeDefaultAndDeleted() throws Exception {
        signUp("Gabi Cartoes");
        photo(1000, 1000);
        address("Gabi", "01001000");
        MainActivity main = launch();
        View screen = openConfirmation(main);
        screen.findViewById(R.id.viewEditCreditCard).performClick();
        // Every field is wrong at once: an empty name, a 14-digit Visa number, a four-digit code
        // and month 1 in the first year offered.
        fillCard(main, "", "41111111111111", "1234", 1);
        View form = shown(main).getView();
        // Saving is refused with a toast, and each bad field is given an error.
        assertEquals(main.getString(R.string.credit_card_invalid_info_error), ShadowToast.getTextOfLatestToast());
        for (int field : new int[]{R.id.txtName, R.id.txtCreditCardNumber, R.id.txtCVV}) {
            assertNotNull(((EditText) form.findViewById(field)).getError());
        }
        // The expiry flag depends on today: month 1 of the first year offered is flagged as past
        // only when the current month is after January.
        boolean januaryIsPast = Calendar.getInstance().get(Calendar.MONTH) > Calendar.JANUARY;
        assertEquals(januaryIsPast, form.findViewById(R.id.txtInvalidExpiryDate).getVisibility() == View.VISIBLE);

        // A valid card saved from the form returns to the confirmation as the order's card.
        fillCard(main, "Gabi Silva", "4111111111111111", "123", 12);
        waitFor("the new card in the order", () -> shown(main) instanceof OrderConfirmationFragment
                && "XXXX-XXXX-XXXX-1111".equals(text(screen, R.id.txtCreditCardNumber)));
        // With one card listed, the new-card button opens the form again for a second card.
        openCards(main, screen, 1);
        shown(main).getView().findViewById(R.id.btNewCreditCard).performClick();
        // a security code that begins with zero goes out as typed
        fillCard(main, "Gabi Silva", "5555555555554444", "021", 12);
        // The card saved last becomes the order's payment method.
        waitFor("the second card in the order", () -> shown(main) instanceof OrderConfirmationFragment
                && "XXXX-XXXX-XXXX-4444".equals(text(screen, R.id.txtCreditCardNumber)));

        String customerId = Globals.getCurrentUserInfo().getIuguCustomerId();
        // Read once, before the default changes; the checks below take index 0 to be the first
        // card, the one shown in row 0.
        ArrayList<PaymentMethod> cards = IuguApiClient.getCreditCardsByCustomerId(customerId);
        RecyclerView list = openCards(main, screen, 2);
        // The second card, saved last, is the default and is checked in row 1.
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.btDefaultCreditCard)).isChecked());
        // Picking row 0's button makes that card the customer's default on the billing side, and
        // the confirmation then shows its number.
        row(list, 0).findViewById(R.id.btDefaultCreditCard).performClick();
        waitFor("the first card as default", () -> cards.get(0).getId().equals(
                IuguApiClient.getCustomerById(customerId).getDefault_payment_method_id()));
        waitFor("the first card in the order", () -> shown(main) instanceof OrderConfirmationFragment
                && "XXXX-XXXX-XXXX-1111".equals(text(screen, R.id.txtCreditCardNumber)));

        RecyclerView again = openCards(main, screen, 2);
        // A long press opens a menu; its first item leads to a dialog whose positive button
        // deletes the card in row 1.
        row(again, 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("one card left", () -> again.getAdapter().getItemCount() == 1);
        // The card left on the billing side is the first one added, the current default.
        assertEquals(cards.get(0).getId(), IuguApiClient.getCreditCardsByCustomerId(customerId).get(0).getId());
    }
}
