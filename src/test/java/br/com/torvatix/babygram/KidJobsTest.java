/*
 * Robolectric tests for adding and editing kids through the drawer's my-data screen and the kid
 * selector: gallery and camera photos, form checks, the initials and placeholder shown for a kid
 * without a photo, and the limit of three kids. Before each test a fake gallery from
 * PictureAndUploadJobsTest is installed so picked images resolve. Helpers open the selector, set a
 * birth date through the date dialog, click a gender button by its index, and save by waiting
 * until the session holds a new kid list of the expected size, then read the kids back from
 * DbManager. Native graphics mode gives decoded bitmaps real pixels for the width and sameAs
 * checks.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import br.com.torvatix.babygram.Helpers.TextHelper;
import br.com.torvatix.babygram.Model.Kid;

/**
 * Kids (EditKidFragment, KidSelectorFragment), reached from the drawer's "my data" as the user does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidJobsTest extends AppTestBase {

    @Before
    public void gallery() {
        PictureAndUploadJobsTest.Gallery.install();
    }

    @Test
    public void initialsSkipTheSpacesAroundAndBetweenTheWords() {
        // Initials come from the first and last words only, so the middle word is skipped; spaces
        // at the ends and doubled spaces are ignored, and blank input gives an empty string.
        assertEquals("AS", TextHelper.getNameInitials(" Ana  Maria Souza "));
        assertEquals("A", TextHelper.getNameInitials("Ana"));
        assertEquals("", TextHelper.getNameInitials("   "));
    }

    @Test
    public void addAKidWithAGalleryPhotoThenEditItWithTheCamera() throws Exception {
        signUp("Kid Mother");
        MainActivity main = launch();
        KidSelectorFragment selector = openMyKids(main);
        selector.getView().findViewById(R.id.btKidSelectorAddNew).performClick();
        EditKidFragment edit = shown(main, EditKidFragment.class);

        // a born girl with a photo from the gallery
        ((EditText) edit.getView().findViewById(R.id.txtEditKidName)).setText("Ana");
        // One click on the pregnancy switch makes the new kid born, and the later edit clicks it
        // again to make her unborn.
        edit.getView().findViewById(R.id.switchEditKidImPregnant).performClick();
        pickBirthDate(edit, 2023, Calendar.MARCH, 5);
        // Index 0 is the girl button, saved as "f".
        checkGender(edit, 0);
        // A 200-pixel-wide image, so the width served by the backend later shows that this file
        // was uploaded.
        Uri picked = PictureAndUploadJobsTest.Gallery.add(200, 100, 0);
        edit.getView().findViewById(R.id.imgEditKidPhoto).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        Kid ana = save(edit, 1).get(0);
        assertEquals("Ana", ana.getName());
        // Calendar months are zero-based, so MARCH is stored as 03 in the year-month-day string.
        assertEquals("2023-03-05", ana.getBirthdate());
        assertEquals("f", ana.getGender());
        assertEquals(200, served(ana.getPhoto()).getWidth());

        // the list shows her; editing her, not yet born (week 12) and a boy, with a camera photo
        selector = openMyKids(main);
        assertTrue(visibleTexts(selector.getView()).contains("Ana"));
        ListView list = selector.getView().findViewById(R.id.listViewKids);
        // Clicking the first row opens that kid for editing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        edit = shown(main, EditKidFragment.class);
        edit.getView().findViewById(R.id.switchEditKidImPregnant).performClick();
        edit.getView().findViewById(R.id.txtEditKidGestationWeek).performClick();
        Dialog weeks = ShadowDialog.getLatestDialog();
        ((NumberPicker) weeks.findViewById(R.id.numberPicker)).setValue(12);
        // Week 12 is chosen in the number-picker dialog and confirmed with its OK button.
        weeks.findViewById(R.id.btNumberPickerOK).performClick();
        checkGender(edit, 1);
        // A camera feature and an activity that answers ACTION_IMAGE_CAPTURE are both registered
        // so the photo click can offer a capture.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        edit.getView().findViewById(R.id.imgEditKidPhoto).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The capture intent is the first of the chooser's initial intents, and its EXTRA_OUTPUT
        // file is where the result is read from, so the test writes a 120x90 image there and
        // returns RESULT_OK with no data.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        PictureAndUploadJobsTest.Gallery.writeImage(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 90);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        Kid edited = save(edit, 1).get(0);
        // The id is unchanged, so the edit updated the same kid rather than adding a new one.
        assertEquals(ana.getId(), edited.getId());
        assertEquals(false, edited.getWas_born());
        assertEquals("12", edited.getGestation_week());
        assertEquals("m", edited.getGender());
        assertEquals(120, served(edited.getPhoto()).getWidth());
    }

    @Test
    public void aBornKidNeedsAPastBirthDateAndAGenderAndThereAreAtMostThree() {
        signUp("Careful Mother");
        MainActivity main = launch();
        openMyKids(main).getView().findViewById(R.id.btKidSelectorAddNew).performClick();
        EditKidFragment edit = shown(main, EditKidFragment.class);
        ((EditText) edit.getView().findViewById(R.id.txtEditKidName)).setText("Leo");
        edit.getView().findViewById(R.id.switchEditKidImPregnant).performClick();
        // a date after today, as a picker with no maximum date (older devices) gives it
        Calendar future = Calendar.getInstance();
        // Two days ahead, written in day/month/year straight into the field, so it bypasses the
        // picker's limits.
        future.add(Calendar.DAY_OF_MONTH, 2);
        ((EditText) edit.getView().findViewById(R.id.txtEditKidDate)).setText(String.format("%1$td/%1$tm/%1$tY", future));
        checkGender(edit, 1);
        edit.getView().findViewById(R.id.btEditKidSave).performClick();
        assertEquals(main.getString(R.string.edit_kid_birth_date_greater_than_today), ShadowToast.getTextOfLatestToast());

        pickBirthDate(edit, 2022, Calendar.JANUARY, 10);
        ((RadioGroup) edit.getView().findViewById(R.id.segmentedGroupEditKidGender)).clearCheck();
        // With no gender checked, the save is refused as well.
        edit.getView().findViewById(R.id.btEditKidSave).performClick();
        assertEquals(main.getString(R.string.edit_kid_invalid_gender), ShadowToast.getTextOfLatestToast());
        // Idling the main looper lets any pending work run, so a count of zero shows that neither
        // refused save reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DbManager.getKidsByMotherId(Globals.getCurrentUserInfo().getMotherId()).size());

        // a kid saved with no photo: the list shows her initials and her screen the placeholder
        checkGender(edit, 1);
        save(edit, 1);
        KidSelectorFragment selector = openMyKids(main);
        ListView list = selector.getView().findViewById(R.id.listViewKids);
        // With no photo, the row shows initials and the edit screen loads the missingkid drawable,
        // which is compared pixel by pixel.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtKidSelectorInitials).getVisibility());
        assertNull(Globals.getCurrentUserInfo().getKids().get(0).getPhoto());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ImageView photo = shown(main, EditKidFragment.class).getView().findViewById(R.id.imgEditKidPhoto);
        Bitmap placeholder = BitmapFactory.decodeResource(main.getResources(), R.drawable.missingkid);
        waitFor("the placeholder", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(placeholder));

        // two more kids reach the limit of three: the add button then refuses
        for (String name : new String[]{"Bia", "Caio"}) {
            openMyKids(main).getView().findViewById(R.id.btKidSelectorAddNew).performClick();
            edit = shown(main, EditKidFragment.class);
            ((EditText) edit.getView().findViewById(R.id.txtEditKidName)).setText(name);
            // The expected count is the current count plus one, which is 2 and then 3.
            save(edit, Globals.getCurrentUserInfo().getKids().size() + 1);
        }
        openMyKids(main).getView().findViewById(R.id.btKidSelectorAddNew).performClick();
        // After the looper idles, the limit toast is shown and the selector stays on screen
        // instead of the edit form.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.kid_selector_limit_reached), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KidSelectorFragment);
    }

    /** The drawer's "my data", then "my kids". */
    static KidSelectorFragment openMyKids(MainActivity main) {
        main.findViewById(R.id.btNavDrawerMyData).performClick();
        shown(main, MyDataFragment.class).getView().findViewById(R.id.btMyDataKids).performClick();
        return shown(main, KidSelectorFragment.class);
    }

    private static void pickBirthDate(EditKidFragment edit, int year, int month, int day) {
        // After OK is pressed, idling the looper lets the date dialog's callback fill the field
        // before the caller continues.
        edit.getView().findViewById(R.id.txtEditKidDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gender button at this place of the segmented group (girl, boy, then undefined). */
    private static void checkGender(EditKidFragment edit, int index) {
        ((RadioButton) ((RadioGroup) edit.getView().findViewById(R.id.segmentedGroupEditKidGender)).getChildAt(index)).performClick();
    }

    /** Saves, waits for the session to hold this many kids, and returns them as the server has them. */
    private static ArrayList<Kid> save(EditKidFragment edit, int kids) {
        // The old list reference is kept because an edit leaves the size at 1; checking only the
        // size would pass at once, so the wait also needs a new list object.
        ArrayList<Kid> before = Globals.getCurrentUserInfo().getKids();
        edit.getView().findViewById(R.id.btEditKidSave).performClick();
        waitFor("the kid saved", () -> Globals.getCurrentUserInfo().getKids() != before && Globals.getCurrentUserInfo().getKids().size() == kids);
        // Returns the server's copy, not the session's list.
        return DbManager.getKidsByMotherId(Globals.getCurrentUserInfo().getMotherId());
    }

    private static Bitmap served(String url) throws Exception {
        // Checks that the photo is on the backend's photos path before decoding its bytes into a
        // bitmap.
        assertTrue(url, url.startsWith("http://api.babyphotos.example/photos/"));
        return BitmapFactory.decodeStream(new URL(url).openStream());
    }
}
