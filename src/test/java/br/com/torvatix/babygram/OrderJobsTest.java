/*
 * Robolectric tests of the print-order flow: the preview that marks small photos, the confirmation
 * screen with its CPF and coupon checks and its costs, the success screen that shares the order's
 * photos as files, and the order history grouped by month. Helpers create backend data directly
 * through DbManager, such as a default delivery address and an order of given posts, open screens
 * through Globals, and read texts and RecyclerView rows. Money is compared as text formatted by
 * brl in Brazilian reais, and every asynchronous load is awaited with waitFor.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import br.com.torvatix.babygram.ApiParameters.IdKey;
import br.com.torvatix.babygram.ApiParameters.PrintOrderParam;
import br.com.torvatix.babygram.ApiParameters.PrintOrderUpdateParam;
import br.com.torvatix.babygram.Enums.AddressTypeEnum;
import br.com.torvatix.babygram.Enums.OrderStatusEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.DateFormatHelper;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Address;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;

public class OrderJobsTest extends AppTestBase {

    /** The intent that the share chooser the app started offers. */
    static Intent sharedIntent(Activity activity) {
        waitFor("the share chooser", () -> {
            ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
            // Any non-chooser activity at the head of the queue would hide the chooser from the
            // peek, so it is removed and the next one is checked on the following pass.
            if (started != null && !Intent.ACTION_CHOOSER.equals(started.intent.getAction())) {
                shadowOf(activity).getNextStartedActivityForResult();
            }
            return started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction());
        });
        // Takes the chooser off the queue and unwraps the send intent it carries in EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** An address saved on the backend and chosen as the default, as AddressFragment saves one. */
    static Address address(String name, String cep) {
        Address address = new Address();
        address.setAddress_type(AddressTypeEnum.Delivery.getTypeValue());
        address.setName(name);
        address.setStreet("Rua A");
        address.setNumber(10);
        address.setNeighborhood("Centro");
        address.setCity("São Paulo");
        address.setState("SP");
        address.setZip_code(cep);
        // Reassigned to the address the server returns, whose id the default setting and the
        // orders need.
        address = DbManager.saveAddress(address);
        // Made the default, so the confirmation screen shows this address's name.
        Globals.saveUserDefaultAddress(address.getId());
        return address;
    }

    /** A print order of these photos, created as the confirmation creates one. */
    static PrintOrder order(Address address, Post... posts) {
        PrintOrderParam param = new PrintOrderParam();
        param.setPosts(new ArrayList<IdKey>());
        for (Post post : posts) param.getPosts().add(new IdKey(post.getId()));
        param.setAddress_id(address.getId());
        PrintOrder order = DbManager.createNewPrintOrder(param);
        // A null order fails the test here rather than at a later step that uses it.
        assertNotNull(order);
        return order;
    }

    /** Opens the confirmation of all the user's photos, as the preview does, and waits for its costs. */
    static View openConfirmation(MainActivity main) {
        // Integer.MAX_VALUE as the page size fetches every post, so the confirmation covers all of
        // the user's photos.
        Globals.getInstance().openOrderConfirmationFragment(new AnimationParams(TransitionAnimationEnum.DownToUp),
                DbManager.getPosts(1, Integer.MAX_VALUE), true);
        waitFor("the confirmation", () -> shown(main) instanceof OrderConfirmationFragment);
        View screen = shown(main).getView();
        // Both the hidden spinner and a non-empty total are awaited, so the test reads the costs
        // only after they are in place.
        waitFor("the costs", () -> screen.findViewById(R.id.indeterminateProgressBar).getVisibility() == View.GONE
                && !text(screen, R.id.txtTotalCost).isEmpty());
        return screen;
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the text and turns the switch beside it on, as the user confirms a field. */
    static void check(View screen, int field, String value, int toggle) {
        CompoundButton button = (CompoundButton) screen.findViewById(toggle);
        // The switch is turned off first because setChecked with an unchanged state does not
        // notify the listener; turning it on afterwards makes the listener run with the new text.
        button.setChecked(false);
        ((TextView) screen.findViewById(field)).setText(value);
        button.setChecked(true);
        // The condition is always true, so the call is there for what waitFor does around its
        // check, not for the condition.
        waitFor("the switch to take the value", () -> true);
    }

    static String brl(double value) {
        // Uses the pt-BR currency format, so brl(13) gives the real sign with a comma decimal,
        // 13,00.
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value);
    }

    /** The list's row at this position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView holds holders only for rows that are laid out, so the list is scrolled
        // first and the holder is awaited.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void previewMarksSmallPhotosAndLeadsToTheConfirmation() throws Exception {
        signUp("Ana Preview");
        photo(1000, 1000);
        photo(600, 900);
        MainActivity main = launch();
        waitFor("the timeline", () -> shown(main) instanceof GroupedTimelineFragment);
        RecyclerView grid = (RecyclerView) shown(main).getView().findViewById(R.id.recyclerView);
        // Selects two cells of the grouped grid before the print button is pressed.
        row(grid, 1).performClick();
        row(grid, 2).performClick();
        main.findViewById(R.id.fabPrint).performClick();
        waitFor("the preview", () -> shown(main) instanceof OrderPreviewFragment);
        RecyclerView rows = (RecyclerView) shown(main).getView().findViewById(R.id.recyclerView);
        int marked = 0;
        // Counts the marks over both preview rows without assuming which row holds which photo.
        for (int i = 0; i < 2; i++) {
            if (row(rows, i).findViewById(R.id.imgSmallSizeMark).getVisibility() == View.VISIBLE) marked++;
        }
        assertEquals("only the 600x900 photo is marked small", 1, marked);
        shown(main).getView().findViewById(R.id.btContinue).performClick();
        waitFor("the confirmation", () -> shown(main) instanceof OrderConfirmationFragment);
    }

    @Test
    public void confirmationRefusesAWrongCpfAndUnknownOrExpiredCouponsThenCreatesTheOrder() throws Exception {
        signUp("Bia Confirma");
        photo(1000, 1000);
        photo(1000, 1000);
        address("Bia", "01310100");
        MainActivity main = launch();
        View screen = openConfirmation(main);
        // Two photos cost 5 and shipping costs 8, so the screen totals 13.
        assertEquals(brl(5), text(screen, R.id.txtPhotoCost));
        assertEquals(brl(8), text(screen, R.id.txtShippingCost));
        assertEquals(brl(13), text(screen, R.id.txtTotalCost));
        assertEquals("Bia", text(screen, R.id.txtAddress));

        // This CPF fails the check digits, so the switch falls back off and the invalid-CPF toast
        // shows.
        check(screen, R.id.txtCPF, "111.444.777-00", R.id.switchCPF);
        assertFalse(((CompoundButton) screen.findViewById(R.id.switchCPF)).isChecked());
        assertEquals(main.getString(R.string.confirm_order_invalid_cpf), ShadowToast.getTextOfLatestToast());
        check(screen, R.id.txtCPF, "11144477735", R.id.switchCPF);
        // A valid CPF typed as bare digits is reformatted with dots and a dash once accepted.
        assertEquals("111.444.777-35", text(screen, R.id.txtCPF));
        // Two refusals, an unknown code and an expired one, as the test name says.
        for (String refused : new String[]{"NADA", "VERAO2015"}) {
            // The toasts are reset so each pass reads its own toast, not the one left by the
            // previous pass.
            ShadowToast.reset();
            check(screen, R.id.txtCoupon, refused, R.id.switchApplyCoupon);
            assertFalse(refused, ((CompoundButton) screen.findViewById(R.id.switchApplyCoupon)).isChecked());
            assertEquals(main.getString(R.string.confirm_order_invalid_coupon), ShadowToast.getTextOfLatestToast());
        }
        // Two free photos and the shipping: nothing to pay, so no payment method is asked for.
        check(screen, R.id.txtCoupon, "presente", R.id.switchApplyCoupon);
        waitFor("the free total", () -> brl(0).equals(text(screen, R.id.txtTotalCost)));

        screen.findViewById(R.id.btConfirm).performClick();
        waitFor("the success screen", () -> shown(main) instanceof PrintOrderSuccessFragment);
        // The order keeps the full photo and shipping amounts, 5 plus 8 making 13, while the total
        // is 0 after the coupon; its status starts as Pending.
        PrintOrder order = DbManager.getPrintOrders(1, Integer.MAX_VALUE).get(0);
        assertEquals(2, order.getOrder_size());
        assertEquals(13.0, order.getPhoto_amount() + order.getShipping_amount(), 0.001);
        assertEquals(0.0, order.getTotal_amount(), 0.001);
        assertEquals(OrderStatusEnum.Pending.getTypeValue(), order.getStatus());
        // Confirming also stores the accepted CPF on the mother, as bare digits.
        assertEquals("11144477735", DbManager.getMotherById(Globals.getCurrentUserInfo().getMotherId()).getCpf());
    }

    @Test
    public void successScreenSharesTheOrdersPhotosAsFiles() throws Exception {
        signUp("Cida Sucesso");
        PrintOrder order = order(address("Cida", "20010000"), photo(1000, 1000), photo(900, 1200));
        MainActivity main = launch();
        // Opens the success screen directly with the order, without going through a confirmation.
        Globals.getInstance().openPrintOrderSuccessFragment(new AnimationParams(TransitionAnimationEnum.DownToUp), order, true);
        waitFor("the success screen", () -> shown(main) instanceof PrintOrderSuccessFragment);
        shown(main).getView().findViewById(R.id.btSharePhotos).performClick();
        Intent send = sharedIntent(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both photos are shared as separate file Uris, each with content on disk.
        assertEquals(2, files.size());
        for (Uri file : files) assertTrue(file + " is saved", new File(file.getPath()).length() > 0);
        // the chooser answers as soon as an app is picked: the files stay for that app to read
        shown(main).onActivityResult(1, Activity.RESULT_OK, null);
        for (Uri file : files) assertTrue(file + " is kept", new File(file.getPath()).exists());
    }

    @Test
    public void historyGroupsOrdersByMonthWithStatusAndCostsAndOpensTheirPhotos() throws Exception {
        signUp("Duda Historico");
        Post big = photo(1000, 1000), small = photo(600, 900);
        Address address = address("Duda", "30130010");
        MainActivity main = launch();
        Globals.getInstance().openPrintHistoryFragment(null);
        // With no orders, the empty layout shows, and its button leads back to the timeline.
        waitFor("the empty history", () -> shown(main) instanceof PrintHistoryFragment
                && shown(main).getView().findViewById(R.id.layoutEmptyContent).getVisibility() == View.VISIBLE);
        shown(main).getView().findViewById(R.id.btGoToPrint).performClick();
        waitFor("the timeline to print", () -> shown(main) instanceof GroupedTimelineFragment);

        // A pending order of two photos, then a second order of one photo that is cancelled
        // through an update.
        PrintOrder pending = order(address, big, small);
        PrintOrderUpdateParam refused = new PrintOrderUpdateParam();
        refused.setStatus(OrderStatusEnum.Cancelled.getTypeValue());
        DbManager.updatePrintOrder(order(address, big).getId(), refused);
        Globals.getInstance().openPrintHistoryFragment(null);
        waitFor("the history", () -> shown(main) instanceof PrintHistoryFragment);
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.recyclerView);
        // Three items: one month header and the two orders.
        waitFor("the orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The header is the order's creation timestamp turned into an uppercase month and year, as
        // DateFormatHelper does it.
        assertEquals(DateFormatHelper.getFormattedMonthFromDateString(pending.getCreated_at(), DateFormatHelper.formatter_yyyyMMddTHHmmssSSSz),
                visibleTexts(row(list, 0)).get(0));
        // Row 1 holds the cancelled order, created second, so the orders are listed newest first.
        assertTrue(visibleTexts(row(list, 1)).contains(String.format(main.getString(R.string.print_history_order_status),
                main.getString(R.string.print_order_status_cancelled))));
        // The pending order lists 2 photos costing 5, shipping of 8, a total of 13 and the pending
        // status.
        List<String> texts = visibleTexts(row(list, 2));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                String.format(main.getString(R.string.print_history_order_photos_cost), 2, brl(5)),
                String.format(main.getString(R.string.print_history_order_shipping), brl(8)),
                String.format(main.getString(R.string.print_history_order_total_cost), brl(13)),
                String.format(main.getString(R.string.print_history_order_status), main.getString(R.string.print_order_status_pending)))));

        row(list, 2).findViewById(R.id.txtViewPrintOrderPhotos).performClick();
        waitFor("the order's photos", () -> shown(main) instanceof PrintOrderViewerFragment);
        RecyclerView photos = (RecyclerView) shown(main).getView().findViewById(R.id.recyclerView);
        waitFor("the photos", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);
        // The second photo, 600x900, carries the small-size mark in the order viewer as well.
        assertEquals(View.VISIBLE, row(photos, 1).findViewById(R.id.cell_small_size_mark).getVisibility());
        row(photos, 1).performClick();
        // Tapping a photo starts PhotoViewerActivity at that position with the list of original
        // photo Uris, each taken from a post's photo through PostHelper.getOriginalPhoto.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("ARG_POSITION", -1));
        assertEquals(Uri.parse(PostHelper.getOriginalPhoto(small.getPhoto())),
                viewer.<Uri>getParcelableArrayListExtra("ARG_URI_LIST").get(1));
    }
}
