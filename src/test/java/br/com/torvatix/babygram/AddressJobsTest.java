/*
 * Robolectric job tests for the address flow reached from the order confirmation screen. A user
 * with one photo opens the confirmation, adds addresses in AddressFragment with a CEP lookup, and
 * edits, picks and deletes them in AddressesFragment; the tests check both the screens and what
 * DbManager reads back from the backend. The static helpers work the real views and use waitFor
 * while the app's threads run, and each helper expects its screen to be shown already. The second
 * test covers saves that fail because the address was deleted, and a save still running when the
 * user leaves the form.
 */
package br.com.torvatix.babygram;

import static br.com.torvatix.babygram.OrderJobsTest.openConfirmation;
import static br.com.torvatix.babygram.OrderJobsTest.row;
import static br.com.torvatix.babygram.OrderJobsTest.text;
import static br.com.torvatix.babygram.PaymentJobsTest.dialogShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import br.com.torvatix.babygram.Model.Address;

public class AddressJobsTest extends AppTestBase {

    /** Types the CEP and leaves the field, as the user moves on to the next one, then waits for the lookup. */
    static void typeCep(View form, String cep) {
        ((TextView) form.findViewById(R.id.txtCEP)).setText(cep);
        // Focusing the CEP field and then the number field makes the CEP field lose focus, which
        // this helper relies on to start the lookup.
        form.findViewById(R.id.txtCEP).requestFocus();
        form.findViewById(R.id.txtAddressNumber).requestFocus();
        // The wait ends when the progress bar is GONE, so a lookup that finds nothing ends it too,
        // and the caller checks the fields afterwards.
        waitFor("the CEP lookup", () -> form.findViewById(R.id.indeterminateProgressBar).getVisibility() == View.GONE);
    }

    /** Fills the rest of AddressFragment's form and saves it. */
    static void save(View form, String recipient, String number) {
        ((TextView) form.findViewById(R.id.txtRecipient)).setText(recipient);
        ((TextView) form.findViewById(R.id.txtAddressNumber)).setText(number);
        // Only clicks and returns; callers wait for whatever screen follows the save.
        form.findViewById(R.id.btSaveAddress).performClick();
    }

    static View addressForm(MainActivity main) {
        // The form comes in through a fragment transaction, so the view is read only after it is
        // shown.
        waitFor("the address screen", () -> shown(main) instanceof AddressFragment);
        return shown(main).getView();
    }

    static RecyclerView openAddresses(MainActivity main, View confirmation, int count) {
        confirmation.findViewById(R.id.viewEditAddress).performClick();
        waitFor("the addresses", () -> shown(main) instanceof AddressesFragment);
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.addressesRecyclerView);
        // Waiting for the expected count also covers the adapter not being set until the addresses
        // have loaded.
        waitFor(count + " addresses", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    static void backOnConfirmationWith(MainActivity main, View confirmation, String recipient) {
        // Both conditions are required: the confirmation must be shown again and its address line
        // must read the recipient, so the screen from before the save cannot pass.
        waitFor(recipient + "'s address in the order", () -> shown(main) instanceof OrderConfirmationFragment
                && recipient.equals(text(confirmation, R.id.txtAddress)));
    }

    static void edit(RecyclerView list, int position) {
        // A long click opens a dialog of actions, and item 0 is the one this helper uses to open
        // the form on that row.
        row(list, position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void addressesAreAddedWithTheirCepEditedChosenAndDeleted() throws Exception {
        signUp("Helena Enderecos");
        photo(1000, 1000);
        MainActivity main = launch();
        View screen = openConfirmation(main);
        // A new user has no address yet, so the empty-address text is expected.
        assertEquals(main.getString(R.string.confirm_order_empty_address), text(screen, R.id.txtAddress));
        screen.findViewById(R.id.viewEditAddress).performClick();
        View form = addressForm(main);
        // 99999999 should find nothing and leave the street empty; 01310100 then fills street,
        // district, city and state.
        typeCep(form, "99999999");
        assertEquals("", text(form, R.id.txtAddress));
        typeCep(form, "01310100");
        assertEquals("Avenida Paulista", text(form, R.id.txtAddress));
        assertEquals("Bela Vista", text(form, R.id.txtCounty));
        assertEquals("São Paulo", text(form, R.id.txtCity));
        assertEquals("SP", ((Spinner) form.findViewById(R.id.spinnerState)).getSelectedItem());
        save(form, "Helena", "1000");
        backOnConfirmationWith(main, screen, "Helena");
        // startsWith because the details line goes on after the street and number.
        assertTrue(text(screen, R.id.txtAddressDetails).startsWith("Avenida Paulista, 1000"));

        // Saving the only address with 1500 must update it rather than add one: the list still
        // holds 1 row and the stored number changes.
        edit(openAddresses(main, screen, 1), 0);
        save(addressForm(main), "Helena", "1500");
        backOnConfirmationWith(main, screen, "Helena");
        assertEquals(1500, DbManager.getAddresses(1, Integer.MAX_VALUE).get(0).getNumber());

        openAddresses(main, screen, 1);
        shown(main).getView().findViewById(R.id.btNewAddress).performClick();
        form = addressForm(main);
        typeCep(form, "20010000");
        save(form, "Iara", "5");
        backOnConfirmationWith(main, screen, "Iara");

        // Tapping row 0 picks that address for the order; the wait below shows the row holds
        // Helena's.
        row(openAddresses(main, screen, 2), 0).performClick();
        backOnConfirmationWith(main, screen, "Helena");

        RecyclerView list = openAddresses(main, screen, 2);
        // Row 1 is Iara's: after the delete, the final check finds only Helena's left.
        edit(list, 1);
        addressForm(main).findViewById(R.id.txtDeleteAddress).performClick();
        // The delete asks for confirmation first; dialogShown, from PaymentJobsTest, returns the
        // dialog on screen.
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the list without Iara's address", () -> shown(main) instanceof AddressesFragment
                && ((RecyclerView) shown(main).getView().findViewById(R.id.addressesRecyclerView)).getAdapter().getItemCount() == 1);
        ArrayList<Address> left = DbManager.getAddresses(1, Integer.MAX_VALUE);
        assertEquals(1, left.size());
        assertEquals("Helena", left.get(0).getName());
    }

    @Test
    public void aFailedEditKeepsItsAddressAndASaveLeftBehindEndsQuietly() throws Exception {
        signUp("Lia Falha");
        photo(1000, 1000);
        Address address = OrderJobsTest.address("Lia", "01310100");
        MainActivity main = launch();
        View screen = openConfirmation(main);
        edit(openAddresses(main, screen, 1), 0);
        View form = addressForm(main);

        // the address is gone from the server meanwhile: each save of the edit fails, and none makes a new one
        DbManager.deleteAddress(address.getId());
        // Two attempts in a row show that a failed save leaves the form ready for another try.
        for (String number : new String[]{"7", "8"}) {
            save(form, "Lia", number);
            // Checked right after the click: the button is disabled while the save runs.
            assertFalse("a second tap saves no second address", form.findViewById(R.id.btSaveAddress).isEnabled());
            waitFor("the failed save", () -> form.findViewById(R.id.btSaveAddress).isEnabled());
            assertEquals(main.getString(R.string.address_error_saving), ShadowToast.getTextOfLatestToast());
        }
        // None of the failed saves created an address in place of the deleted one.
        assertEquals(0, DbManager.getAddresses(1, Integer.MAX_VALUE).size());

        // the user leaves while a save runs: its end no longer reaches the screen
        save(form, "Lia", "9");
        // Leaves the form at once, while the save started on the line above is still running.
        main.getSupportFragmentManager().popBackStackImmediate();
        // The real sleep gives the background save time to end and the idle runs what it posts
        // back; the test passes only if that result leaves the list screen shown.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof AddressesFragment);
    }
}
