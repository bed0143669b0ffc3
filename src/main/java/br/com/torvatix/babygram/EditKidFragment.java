/*
 * Runs the form that creates or edits one kid: photo, name, a "pregnant" switch that chooses
 * between birth date and gestation week, and gender. onCreateView binds the widgets into static
 * fields and wires listeners, then LoadKidInfo fills the form from the current user's kid list, or
 * blank defaults when no kid matches. Save validates born kids only, then the static SaveKidTask
 * reads those same static widgets, builds the Kid, calls DbManager.saveKid and refreshes the
 * selected kid on success. Photo picking goes through a chooser; the camera output file lives on
 * the host CameraActivity, and the static fields hasValidPhoto and photoFileUri carry the photo
 * choice to the save task.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.ImageSourceEnum;
import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.ImageHelper;
import br.com.torvatix.babygram.Helpers.KidRow;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Model.Kid;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Almost every widget and state field is static so the static nested SaveKidTask can read them. A
 * newer instance of the fragment overwrites them, so they always point at the most recently
 * created view.
 */
public class EditKidFragment extends Fragment
{
    /**
     * Unlike the boy and girl buttons, this one is per instance. It stays null until
     * addGenderUndefinedButton runs, which is why the gender listener and LoadKidInfo null-check
     * it.
     */
    RadioButton btEditKidGenderUndefined;
    ImageView imgEditKidPhoto;
    /**
     * Visible only in pregnant mode, toggled together with the gestation week group in
     * updateKidAgeInfo.
     */
    private static TextView textViewChangePhotoSubtitle;

    private static EditText txtEditKidName;
    private static EditText txtEditKidDate;
    /**
     * Holds text whose first space-separated token is the week number; getGestationWeekFromUI
     * parses it back from that token.
     */
    private static EditText txtEditKidGestationWeek;

    private static Button btEditKidSave;
    private static SegmentedGroup segmentedGroupEditKidGender;
    private static RadioButton btEditKidGenderBoy;
    private static RadioButton btEditKidGenderGirl;
    private static SwitchCompat switchBoxEditKidImPregnant;
    private static View groupBirthdate;
    private static View groupGestationWeek;
    /**
     * Assigned in each onCreateView and used by the static task for dialogs, toasts and resources.
     */
    private static Activity activity;
    private static FragmentActivity fragmentActivity;

    /**
     * Range offered by the gestation week number picker, from INT_GESTATION_WEEK_MIN_VALUE (1) up
     * to 42 inclusive.
     */
    private static final int INT_GESTATION_WEEK_MAX_VALUE = 42;
    private static final int INT_GESTATION_WEEK_MIN_VALUE = 1;
    /**
     * Item id inside the photo context menu; it shares the value 1 with RESULT_LOAD_IMAGE, but the
     * two live in separate id spaces.
     */
    private static final int INT_MENU_CONTEXT_RESET_PICTURE = 1;
    /**
     * Request code for the picture chooser; onActivityResult handles only this code.
     */
    private static final int RESULT_LOAD_IMAGE = 1;

    /**
     * Recreated for each save in onPreExecute and dismissed in onPostExecute.
     */
    private static ProgressDialog progressBar;

    private static CurrentUserInfo currentUserInfo;

    /**
     * Points at the Kid instance taken from the current user's kid list, so gender changes and the
     * save write straight into that cached object. It stays null for a new kid.
     */
    Kid currentKid = null;

    /**
     * Storage format written by the save task, e.g. the displayed "05/03/2020" is saved as
     * "2020-03-05".
     */
    private static SimpleDateFormat readFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Display format: DateSetListener writes it and getBirthDateFromUI parses it.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    private static Handler progressBarbHandler = new Handler();

    /**
     * Greater than 0 means an existing kid is being edited (saveExistingKid); 0 means a new kid
     * (saveNewKid).
     */
    private static int currentKidId = 0;
    /**
     * True while the preview shows a real picture, whether loaded from the server or newly picked.
     * False after a reset, which makes the save write a null photo.
     */
    private static boolean hasValidPhoto;
    /**
     * Set only for a picture picked on the device. A photo loaded from the server leaves it null,
     * so the save leaves the stored photo alone.
     */
    private static Uri photoFileUri;

    public EditKidFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_edit_kid, container, false);

        // Refreshed every time a view is created, because the static task and helpers use it after
        // this point.
        activity = getActivity();
        fragmentActivity = (FragmentActivity)activity;

        currentUserInfo = Globals.getCurrentUserInfo();

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section_my_kid));
        setupActionBar();

        Bundle args = getArguments();
        // A missing argument or ARG_KID_ID gives 0, which opens the form for a new kid.
        currentKidId = (args != null && args.containsKey("ARG_KID_ID") ? args.getInt("ARG_KID_ID", 0) : 0);

        imgEditKidPhoto = (ImageView)view.findViewById(R.id.imgEditKidPhoto);

        txtEditKidName = (EditText)view.findViewById(R.id.txtEditKidName);
        txtEditKidDate = (EditText)view.findViewById(R.id.txtEditKidDate);
        segmentedGroupEditKidGender = (SegmentedGroup)view.findViewById(R.id.segmentedGroupEditKidGender);
        btEditKidSave = (Button)view.findViewById(R.id.btEditKidSave);
        switchBoxEditKidImPregnant = (SwitchCompat)view.findViewById(R.id.switchEditKidImPregnant);
        txtEditKidGestationWeek = (EditText)view.findViewById(R.id.txtEditKidGestationWeek);
        groupBirthdate = view.findViewById(R.id.groupBirthdate);
        groupGestationWeek = view.findViewById(R.id.groupGestationWeek);
        textViewChangePhotoSubtitle = (TextView)view.findViewById(R.id.textViewChangePhotoSubtitle);

        // A long press on the photo then opens the menu built in onCreateContextMenu, which offers
        // to remove the picture.
        registerForContextMenu(imgEditKidPhoto);

        // Listeners go on before LoadKidInfo, so the gender group listener already runs when
        // LoadKidInfo checks a button. The switch listener is the exception and is attached at the
        // end of LoadKidInfo.
        setListeners();

        // The static photo state would otherwise carry over from an earlier instance of the
        // fragment.
        hasValidPhoto = false;
        photoFileUri = null;

        LoadKidInfo(currentKidId);

        return view;
    }

    /**
     * Rebuilds the gender group as girl, boy, undefined for pregnant mode. With
     * forceInflateButtons true, new RadioButtons are inflated; otherwise the existing static ones
     * are re-added.
     */
    private void allowAllGenders(boolean forceInflateButtons)
    {
        segmentedGroupEditKidGender.removeAllViews();
        addGenderGirlButton(forceInflateButtons);
        addGenderBoyButton(forceInflateButtons);
        addGenderUndefinedButton(forceInflateButtons);
        segmentedGroupEditKidGender.setTintColor(getResources().getColor(R.color.primary));
    }

    /**
     * Rebuilds the group with girl and boy only, for a kid who was born; the undefined button is
     * removed from the group, not destroyed.
     */
    private void allowDefinedGenders(boolean forceInflateButtons)
    {
        segmentedGroupEditKidGender.removeAllViews();
        addGenderGirlButton(forceInflateButtons);
        addGenderBoyButton(forceInflateButtons);
        segmentedGroupEditKidGender.setTintColor(getResources().getColor(R.color.primary));
    }

    /**
     * Inflates with a null root, so the layout params are supplied at addView instead. Weight 1 on
     * each button splits the group's width evenly, and the getChildCount index appends the button
     * at the end.
     */
    private void addGenderBoyButton(boolean forceInflateButton)
    {
        if (btEditKidGenderBoy == null || forceInflateButton)
        {
            btEditKidGenderBoy = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_layout, null);
        }

        LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        btEditKidGenderBoy.setText(getString(R.string.gender_male));
        segmentedGroupEditKidGender.addView(btEditKidGenderBoy, segmentedGroupEditKidGender.getChildCount(), layoutParams);
    }

    private void addGenderGirlButton(boolean forceInflateButton)
    {
        if (btEditKidGenderGirl == null || forceInflateButton)
        {
            btEditKidGenderGirl = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_layout, null);
        }

        LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        btEditKidGenderGirl.setText(getString(R.string.gender_female));
        segmentedGroupEditKidGender.addView(btEditKidGenderGirl, segmentedGroupEditKidGender.getChildCount(), layoutParams);
    }

    private void addGenderUndefinedButton(boolean forceInflateButton)
    {
        if (btEditKidGenderUndefined == null || forceInflateButton)
        {
            btEditKidGenderUndefined = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_layout, null);
        }

        LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        btEditKidGenderUndefined.setText(getString(R.string.gender_undefined));
        segmentedGroupEditKidGender.addView(btEditKidGenderUndefined, segmentedGroupEditKidGender.getChildCount(), layoutParams);
    }

    /**
     * Wires the photo (chooser), the date field (date picker), the gestation field (number
     * picker), the save button and the gender group.
     */
    private void setListeners()
    {
        imgEditKidPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dispatchTakePictureIntent();
            }
        });

        txtEditKidDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openDatePicker();
            }
        });

        txtEditKidGestationWeek.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openNumberPicker();
            }
        });

        // The save task disables this button and re-enables it only on failure or cancel, so a new
        // view starts enabled.
        btEditKidSave.setEnabled(true);
        btEditKidSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks run only for a born kid. In pregnant mode nothing is validated, so an
                // empty gestation field saves as week 0.
                if (!switchBoxEditKidImPregnant.isChecked())
                {

                    // Null when the text doesn't parse as dd/MM/yyyy, which includes an empty
                    // field.
                    Date birthDate = getBirthDateFromUI();
                    if (birthDate == null)
                    {
                        Toast.makeText(activity, getString(R.string.edit_kid_invalid_birth_date), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Date today = new Date();
                    // compareTo above 0 means a future date. The date picker also caps at today,
                    // but the field could hold an older loaded value.
                    if (birthDate.compareTo(today) > 0)
                    {
                        Toast.makeText(activity, getString(R.string.edit_kid_birth_date_greater_than_today), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A born kid must be boy or girl. Undefined, or no selection at all (id -1),
                    // is rejected.
                    if (segmentedGroupEditKidGender.getCheckedRadioButtonId() != btEditKidGenderBoy.getId()
                            && segmentedGroupEditKidGender.getCheckedRadioButtonId() != btEditKidGenderGirl.getId())
                    {
                        Toast.makeText(activity, getString(R.string.edit_kid_invalid_gender), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // currentKidId, not currentKid, decides the route; saveExistingKid still guards
                // against a null currentKid.
                if (currentKidId > 0)
                {
                    saveExistingKid();
                }
                else
                {
                    saveNewKid();
                }
            }
        });

        segmentedGroupEditKidGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedButtonId)
            {
                // The undefined button is unchecked explicitly whenever another id is chosen, and
                // skipped while it has never been created.
                if (btEditKidGenderUndefined != null)
                {
                    if (checkedButtonId != btEditKidGenderUndefined.getId())
                    {
                        btEditKidGenderUndefined.setChecked(false);
                    }
                }

                // Mirrors the choice into the cached Kid: boy "m", girl "f", any other id
                // including -1 "i". For a new kid currentKid is null and nothing is written.
                if (currentKid != null)
                {
                    if (checkedButtonId == btEditKidGenderBoy.getId())
                    {
                        currentKid.setGender("m");
                    }
                    else if (checkedButtonId == btEditKidGenderGirl.getId())
                    {
                        currentKid.setGender("f");
                    }
                    else
                    {
                        currentKid.setGender("i");
                    }
                }
            }
        });
    }

    /**
     * Attached at the end of LoadKidInfo, so the switch state set for an existing kid does not
     * trigger this listener.
     */
    private void setSwitchImPregnantListener()
    {
        switchBoxEditKidImPregnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateKidAgeInfo(isChecked);
            }
        });
    }

    /**
     * Swaps between the pregnant layout (gestation week, photo subtitle, three genders) and the
     * born layout (birth date, two genders). It passes false so the current buttons are reused
     * rather than reinflated.
     */
    private void updateKidAgeInfo(boolean imPregnant)
    {
        if (imPregnant)
        {
            groupGestationWeek.setVisibility(View.VISIBLE);
            textViewChangePhotoSubtitle.setVisibility(View.VISIBLE);
            groupBirthdate.setVisibility(View.GONE);
            allowAllGenders(false);
        }
        else
        {
            groupBirthdate.setVisibility(View.VISIBLE);
            groupGestationWeek.setVisibility(View.GONE);
            textViewChangePhotoSubtitle.setVisibility(View.GONE);
            allowDefinedGenders(false);
        }
    }

    /**
     * Opens a date dialog preset to the date in the field, or to today when the field doesn't
     * parse.
     */
    private void openDatePicker()
    {
        int mYear = 0;
        int mMonth = 0;
        int mDay = 0;

        // select the kid's date (if it already has one)
        Date birthDate = getBirthDateFromUI();
        if (birthDate != null)
        {
            Calendar calendar = null;
            try
            {
                calendar = Calendar.getInstance();
                calendar.setTime(birthDate);

                mYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero based, which is what DatePickerDialog expects;
                // DateSetListener adds 1 back.
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // A year of 0 serves as the "no date" flag; a Gregorian year taken from a parsed date is
        // never 0.
        if (mYear == 0)
        {
            // no date was found, so get current date
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DateSetListener(),
                mYear, mMonth, mDay);

        // setMaxDate exists only from Honeycomb on; it stops the picker from offering dates after
        // now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        }

        datePickerDialog.show();
    }

    /**
     * Shows a dialog with a number picker limited to 1..42 weeks. It is preset from the field when
     * that already holds a week above 0, and OK writes the formatted text back.
     */
    private void openNumberPicker()
    {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.number_picker_dialog);
        dialog.setTitle(getString(R.string.edit_kid_gestation_week_dialog_title));
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(INT_GESTATION_WEEK_MIN_VALUE);
        numberPicker.setMaxValue(INT_GESTATION_WEEK_MAX_VALUE);

        // if a gestation week is already defined on the text box, then set it as the selected day of the number picker
        int currentGestationWeek = getGestationWeekFromUI();
        if (currentGestationWeek > 0)
        {
            numberPicker.setValue(currentGestationWeek);
        }

        Button btNumberPickerOK = (Button) dialog.findViewById(R.id.btNumberPickerOK);
        btNumberPickerOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The formatted resource text must start with the number for
                // getGestationWeekFromUI to read it back.
                txtEditKidGestationWeek.setText(String.format(getString(R.string.edit_kid_gestation_weeks_field_text), numberPicker.getValue()));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns the first space-separated token of the gestation field as an int, e.g. "12 weeks"
     * gives 12. It returns 0 when the field is empty or that token is not a number.
     */
    private static int getGestationWeekFromUI()
    {
        int gestationWeek = 0;

        String gestationWeekText = txtEditKidGestationWeek.getText().toString();
        if (!TextUtils.isEmpty(gestationWeekText))
        {
            StringTokenizer tokens = new StringTokenizer(gestationWeekText, " ");
            String gestationWeekNumber = tokens.nextToken();

            try
            {
                gestationWeek = Integer.parseInt(gestationWeekNumber);
            }
            catch (NumberFormatException nfe)
            {
                nfe.printStackTrace();
            }
        }

        return gestationWeek;
    }

    private void setupActionBar()
    {
    }

    /**
     * Requires a network connection and asks DbManager to delete the kid in currentKidId. On
     * success it reselects a kid and opens the detailed timeline with a right-to-left transition.
     */
    private void tryToDeleteKid()
    {
        if (!NetworkHelper.isOnline(activity))
        {
            Toast.makeText(activity, R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        boolean result = DbManager.deleteKidAsync(currentKidId);
        if (!result)
        {
            Toast.makeText(activity, getString(R.string.edit_kid_delete_error),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Passing 0 makes updateNavigationDrawer select the first remaining kid, if any.
            updateNavigationDrawer(0);

            // if deleted successfully, then open detailed timeline
            AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.RightToLeft);
            Globals.getInstance().openDetailedTimelineFragment(animationParams);
        }
    }

    protected void dispatchTakePictureIntent()
    {
        // get image from the photo gallery
        Intent getImageIntent = new Intent();
        getImageIntent.setType("image/*");
        getImageIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(getImageIntent, getString(R.string.edit_kid_select_picture_source));

        Uri capturedImageURI = null;
        Intent cameraIntent = null;
        // only add the camera intent if it's available!
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // Take picture intent
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app can take the capture intent, and
            // the camera option is then left out.
            if (cameraIntent.resolveActivity(((CameraActivity) activity).getPackageManager()) != null)
            {
                // Create the File where the photo should go
                File photoFile = null;
                try
                {
                    photoFile = createImageFile();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null)
                {
                    // Both the URI and its plain path are stored on the activity; this path
                    // replaces the "file:"-prefixed one that createImageFile just set.
                    capturedImageURI = Uri.fromFile(photoFile);
                    ((CameraActivity) activity).setCapturedImageURI(capturedImageURI);
                    ((CameraActivity) activity).setCurrentPhotoPath(capturedImageURI.getPath());
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ((CameraActivity) activity).getCapturedImageURI());

                    // add the camera intent to an intent list
                    List<Intent> cameraIntents = new ArrayList<Intent>();
                    cameraIntents.add(cameraIntent);

                    // add those new intents to the chooser intent
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
                }
            }
        }

        // The result comes back in onActivityResult under RESULT_LOAD_IMAGE.
        startActivityForResult(chooserIntent, RESULT_LOAD_IMAGE);
    }

    /**
     * Creates an empty .jpg in the public Pictures directory. The name prefix is "JPEG_" plus the
     * current time as yyyyMMdd_HHmmss, and createTempFile adds unique digits before the suffix.
     */
    protected File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */);

        // Save a file: path for use with ACTION_VIEW intents
        ((CameraActivity) activity).setCurrentPhotoPath("file:" + image.getAbsolutePath());
        return image;
    }

    /**
     * Decides whether the result is from the camera or the gallery. No data means the camera,
     * since the capture wrote to EXTRA_OUTPUT; data without an action means a gallery pick;
     * otherwise the action is compared to ACTION_IMAGE_CAPTURE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean isCamera = false;

        try
        {
            if (resultCode == Activity.RESULT_OK && requestCode == RESULT_LOAD_IMAGE)
            {
                // check if picture result is from photo capture or the photo gallery
                if (data == null)
                {
                    isCamera = true;
                }
                else if (data.getAction() == null)
                {
                    isCamera = false;
                }
                else
                {
                    isCamera = data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }

                // try to load the picture from the gallery or camera
                if (isCamera)
                {
                    // A camera result carries no URI of its own, so the one saved on the activity
                    // before launch is used.
                    photoFileUri = ((CameraActivity) activity).getCapturedImageURI();
                }
                else
                {
                    photoFileUri = data.getData();
                }

                // if the file is valid, then update the preview
                if (photoFileUri != null)
                {
                    // Internal makes the preview decode a local thumbnail rather than start a
                    // download.
                    updateKidPhotoPreview(photoFileUri, ImageSourceEnum.Internal);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // if the picture did not come from the camera, then delete the temp photo created for the camera
            if (!isCamera)
            {
                // This finally block also runs after the return above. isCamera stays false when
                // the result is not RESULT_OK or the request code differs. So a cancelled capture
                // and a gallery pick both delete the file made for the camera, and only a camera
                // result keeps it. The toast below is reached on every path except a successful
                // preview, including a user cancel.
                if (((CameraActivity) activity).getCapturedImageURI() != null)
                {
                    // The activity's URI and path are cleared only when the file actually existed
                    // and was deleted.
                    File file = new File(((CameraActivity) activity).getCapturedImageURI().getPath());
                    if (file != null && file.exists()) // check if the file was partially created (so we can delete it!)
                    {
                        file.delete();
                        ((CameraActivity) activity).setCapturedImageURI(null);
                        ((CameraActivity) activity).setCurrentPhotoPath(null);
                    }
                }
            }
        }

        // notify user picture could not be loaded
        Toast.makeText(activity, getString(R.string.edit_kid_error_loading_pictures), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the photo view gets a menu, with the single "remove picture" entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId() == R.id.imgEditKidPhoto)
        {
            menu.add(Menu.NONE, INT_MENU_CONTEXT_RESET_PICTURE, Menu.NONE, getString(R.string.edit_kid_remove_selected_picture));
        }
    }

    /**
     * Removing the picture resets the preview to the placeholder and clears hasValidPhoto, so the
     * next save writes a null photo.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean returnValue;
        switch (item.getItemId())
        {
            case INT_MENU_CONTEXT_RESET_PICTURE:
                updateKidPhotoPreview(null, ImageSourceEnum.External);
                returnValue = true;
                break;

            default:
                returnValue = super.onContextItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Parses the date field as dd/MM/yyyy and returns null when it fails. SimpleDateFormat is
     * lenient by default, so an out-of-range day rolls into the next month instead of failing.
     */
    private static Date getBirthDateFromUI()
    {
        String formattedBirthDate = txtEditKidDate.getText().toString();

        Date birthDate = null;
        try
        {
            birthDate = formatter.parse(formattedBirthDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return birthDate;
    }

    /**
     * Looks up currentKid in the user's kid list; when several entries match, the last one wins.
     * It fills every field from a KidRow, or falls back to an empty new-kid form when nothing was
     * found or currentKidId is 0.
     */
    private void LoadKidInfo(int kidId)
    {
        try
        {
            boolean success = false;

            if (currentKidId > 0)
            {
                ArrayList<Kid> kids = currentUserInfo.getKids();
                for (Kid kid : kids)
                {
                    if (kid != null && kid.getId() == kidId)
                    {
                        currentKid = kid;
                    }
                }

                if (currentKid != null)
                {
                    // KidRow supplies the display values: photo URL, name, born flag, birth date
                    // text and gestation week.
                    KidRow kidRow = KidRow.fromKid(currentKid, activity);

                    String kidPhotoUrl = kidRow.getKidPhotoUrl();
                    Uri pictureUri = null;
                    if (!TextUtils.isEmpty(kidPhotoUrl))
                    {
                        pictureUri = Uri.parse(kidPhotoUrl);
                    }
                    // External loads the URL through ImageLoadTask. photoFileUri stays null, so an
                    // unchanged photo is not re-sent on save.
                    updateKidPhotoPreview(pictureUri, ImageSourceEnum.External);

                    String kidName = kidRow.getKidName();
                    txtEditKidName.setText(kidName);

                    boolean wasKidBorn = kidRow.getWasBorn();
                    if (wasKidBorn)
                    {
                        // The buttons are reinflated because this is a freshly inflated view.
                        allowDefinedGenders(true);
                    }
                    else
                    {
                        allowAllGenders(true);
                    }
                    // The listener is removed first so setting the switch does not trigger it;
                    // updateKidAgeInfo is then called directly.
                    switchBoxEditKidImPregnant.setOnCheckedChangeListener(null);
                    boolean isKidPregnant = !wasKidBorn;
                    switchBoxEditKidImPregnant.setChecked(isKidPregnant);
                    updateKidAgeInfo(isKidPregnant);

                    if (TextUtils.isEmpty(kidRow.getBirthDate()))
                    {
                        txtEditKidDate.setText(""); // birth date not defined yet!
                    }
                    else
                    {
                        txtEditKidDate.setText(kidRow.getBirthDate());
                    }

                    int gestationWeek = kidRow.getGestationWeek();
                    if (gestationWeek > 0)
                    {
                        txtEditKidGestationWeek.setText(String.format(getString(R.string.edit_kid_gestation_weeks_field_text), kidRow.getGestationWeek()));
                    }
                    else
                    {
                        txtEditKidGestationWeek.setText(""); // gestation week not defined yet!
                    }

                    // Checking a button here fires the gender listener, which writes the same code
                    // back into currentKid. "m" and "f" select boy and girl; any other value, or
                    // null, selects undefined when that button exists.
                    String gender = currentKid.getGender();
                    if (gender != null)
                    {
                        if (gender.compareTo("m") == 0)
                        {
                            segmentedGroupEditKidGender.check(btEditKidGenderBoy.getId());
                        }
                        else if (gender.compareTo("f") == 0)
                        {
                            segmentedGroupEditKidGender.check(btEditKidGenderGirl.getId());
                        }
                        else if (btEditKidGenderUndefined != null)
                        {
                            segmentedGroupEditKidGender.check(btEditKidGenderUndefined.getId());
                        }
                    }
                    else if (btEditKidGenderUndefined != null)
                    {
                        segmentedGroupEditKidGender.check(btEditKidGenderUndefined.getId());
                    }

                    success = true;
                }
            }

            // add switch listener in the end!
            setSwitchImPregnantListener();

            // New kid, or id not found: an empty form in pregnant mode with undefined gender.
            // Because the switch listener is already attached, setChecked(true) runs
            // updateKidAgeInfo when the switch was off, and it reuses the buttons just inflated by
            // allowAllGenders(true).
            if (!success)
            {
                updateKidPhotoPreview(null, ImageSourceEnum.External);
                txtEditKidName.setText("");
                txtEditKidDate.setText("");
                allowAllGenders(true);
                switchBoxEditKidImPregnant.setChecked(true);
                segmentedGroupEditKidGender.check(btEditKidGenderUndefined.getId());
            }
        }
        catch (Exception e)
        {
            // Any exception here is only printed, leaving the form as far as it got.
            e.printStackTrace();
        }
    }

    /**
     * A null URI resets both photo state fields and loads the missingkid placeholder. An Internal
     * URI is decoded into a compressed thumbnail on the spot. Any other source is loaded through
     * ImageLoadTask with missingkid as the fallback image.
     */
    private void updateKidPhotoPreview(Uri pictureUri, ImageSourceEnum imageSource)
    {
        // if the picture is empty, then show missing kid image
        if (pictureUri == null)
        {
            photoFileUri = null;
            hasValidPhoto = false;
            new ImageLoadTask(activity, "", imgEditKidPhoto, R.drawable.missingkid, true).execute(null, null);
        }
        else
        {
            hasValidPhoto = true;

            // if the photo is from the device gallery, then load it directly, else load it using the ImageLoad task
            if (imageSource == ImageSourceEnum.Internal)
            {
                Bitmap bmpThumbnail = null;

                try
                {
                    bmpThumbnail = ImageHelper.getCompressedThumbnail(activity, pictureUri);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (bmpThumbnail != null)
                {
                    // hasValidPhoto was already set to true above, whether or not this thumbnail
                    // decodes.
                    imgEditKidPhoto.setImageBitmap(bmpThumbnail);
                }
                else
                {
                    Toast.makeText(activity, getString(R.string.edit_kid_error_loading_picture), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                new ImageLoadTask(activity, pictureUri.toString(), imgEditKidPhoto, R.drawable.missingkid, true).execute(null, null);
            }
        }
    }

    /**
     * Edits the cached currentKid in place, setting terms to true when it isn't yet, and hands it
     * to the save task.
     */
    private void saveExistingKid()
    {
        if (currentKid == null)
        {
            Toast.makeText(activity, getString(R.string.edit_kid_save_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!currentKid.isTerms())
        {
            currentKid.setTerms(true);
        }

        updateAndSaveKid(currentKid);
    }

    /**
     * A new kid needs a mother id of at least 1 from the current user. Terms are set to true and
     * everything else is filled in by the save task.
     */
    private void saveNewKid()
    {
        int motherId = currentUserInfo.getMotherId();
        if (motherId < 1)
        {
            Toast.makeText(activity, getString(R.string.edit_kid_invalid_mother_error), Toast.LENGTH_SHORT).show();
            return;
        }

        Kid kid = new Kid();
        kid.setMother_id(motherId);
        kid.setTerms(true);

        updateAndSaveKid(kid);
    }

    /**
     * Checks for a network connection, then starts SaveKidTask; with no connection only a toast is
     * shown.
     */
    private void updateAndSaveKid(Kid kid)
    {
        try
        {
            if (!NetworkHelper.isOnline(activity))
            {
                Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }

            SaveKidTask saveKidTask = new SaveKidTask(kid);
            saveKidTask.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the user's kids and picks the one to select. kidId 0 with kids [7, 9] selects 7,
     * kidId 5 selects 5, and kidId 0 with no kids stays 0. The user info is then saved.
     */
    private static void updateNavigationDrawer(int kidId)
    {
        Globals.reloadCurrentUserKids();

        currentUserInfo = Globals.getCurrentUserInfo();

        int selectedKidId = (kidId < 1 && currentUserInfo.getKids().size() > 0 ? currentUserInfo.getKids().get(0).getId() : kidId);
        currentUserInfo.setSelectedKidId(selectedKidId);

        Globals.saveCurrentUserInfo();
    }

    /**
     * Runs the save off the UI thread. The cancelable progress dialog can stop it through the
     * running flag and cancel(true).
     */
    public static class SaveKidTask extends AsyncTask<String, Void, Kid>
    {
        /**
         * volatile because the dialog's cancel listener sets it on the UI thread while
         * doInBackground reads it.
         */
        private volatile boolean running = true;
        Kid kid;

        public SaveKidTask(Kid kid)
        {
            this.kid = kid;
        }

        @Override
        protected void onPreExecute()
        {
            // Disabled for the whole save; only treatSaveKidResult's failure and cancel path turns
            // it back on.
            btEditKidSave.setEnabled(false);

            progressBar = new ProgressDialog(activity);
            // Back cancels the dialog; a touch outside does not.
            progressBar.setCancelable(true);
            progressBar.setCanceledOnTouchOutside(false);

            progressBar.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress));
            progressBar.setMessage(activity.getString(R.string.edit_kid_updating_kid));
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.show();

            progressBar.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute.
                    // running = false skips DbManager.saveKid if doInBackground hasn't reached it
                    // yet.
                    cancel(true);
                    running = false;
                }
            });

            super.onPreExecute();
        }

        /**
         * Gets whatever doInBackground returned; a save that finished just before the cancel still
         * arrives here as a non-null Kid and is treated as success.
         */
        @Override
        protected void onCancelled(Kid result)
        {
            treatSaveKidResult(result);
        }

        /**
         * Reads the name, switch, dates, gender and photo state from the static widgets and
         * fields, fills the Kid, and returns the Kid from DbManager.saveKid, or null when
         * cancelled.
         */
        @Override
        protected Kid doInBackground(String... params)
        {
            Kid resultKid = null;

            kid.setName(txtEditKidName.getText().toString());

            if (switchBoxEditKidImPregnant.isChecked()) // I'm pregnant, so the Kid is NOT born yet!
            {
                int gestationWeek = 0;

                try
                {
                    // 0 when the field is empty, so an unset week is stored as the string "0".
                    gestationWeek = getGestationWeekFromUI();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                kid.setGestation_week(String.valueOf(gestationWeek));
                kid.setBirthdate(null);
                kid.setWas_born(false);
            }
            else    // Kid was already born, so I don't have to set gestation week
            {
                // Converts the displayed dd/MM/yyyy date to yyyy-MM-dd. A date that doesn't parse
                // makes format throw, and an empty string is saved.
                String birthDateToSave = "";
                try
                {
                    Date birthDate = getBirthDateFromUI();
                    birthDateToSave = readFormatter.format(birthDate);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                kid.setBirthdate(birthDateToSave);
                kid.setGestation_week(null);
                kid.setWas_born(true);
            }

            String gender;
            // Same mapping as the gender listener: boy "m", girl "f", anything else "i".
            if (segmentedGroupEditKidGender.getCheckedRadioButtonId() == btEditKidGenderBoy.getId())
            {
                gender = "m";
            }
            else if (segmentedGroupEditKidGender.getCheckedRadioButtonId() == btEditKidGenderGirl.getId())
            {
                gender = "f";
            }
            else
            {
                gender = "i";
            }

            kid.setGender(gender);

            // Tells DbManager.saveKid whether the photo field belongs in this save.
            boolean shouldSavePhotoField = false;
            // A cleared photo is written as null and a newly picked one as its Base64 thumbnail;
            // otherwise the kid's photo is left untouched and the flag stays false.
            if (!hasValidPhoto)
            {
                kid.setPhoto(null);
                shouldSavePhotoField = true;
            }
            else if (photoFileUri != null)
            {
                try
                {
                    kid.setPhoto(ImageHelper.getBase64Thumbnail(activity, photoFileUri));
                    shouldSavePhotoField = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // save only if the user has not cancelled the process
            if (running)
            {
                // A null result is treated as a failed save by treatSaveKidResult.
                resultKid = DbManager.saveKid(kid, shouldSavePhotoField);
            }

            return resultKid;
        }

        @Override
        protected void onPostExecute(Kid result)
        {
            try
            {
                // The dialog is dismissed in finally, so it closes even when handling the result
                // throws.
                treatSaveKidResult(result);
            }
            finally
            {
                progressBar.dismiss();
            }

            super.onPostExecute(result);
        }

        /**
         * On success it selects the saved kid's id and leaves the button disabled. On failure it
         * reloads the kid list and shows an error if the task was still running, or shows the
         * cancel message if the user stopped it. Either failure path re-enables the button.
         */
        private void treatSaveKidResult(Kid result)
        {
            if (result != null)
            {
                updateNavigationDrawer(result.getId());
            }
            else
            {
                if (running)
                {
                    Globals.reloadCurrentUserKids();
                    Toast.makeText(activity, activity.getString(R.string.edit_kid_save_error), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.edit_kid_cancelled_by_user), Toast.LENGTH_SHORT).show();
                }

                btEditKidSave.setEnabled(true);
            }
        }
    }

    /**
     * Writes the picked date as zero-padded dd/MM/yyyy, the format getBirthDateFromUI parses.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // DatePicker months are zero based, e.g. year 2020, month 2, day 5 becomes
            // "05/03/2020".
            monthOfYear++;
            txtEditKidDate.setText(new StringBuilder()
                    .append(String.format("%02d", dayOfMonth)).append("/")
                    .append(String.format("%02d", monthOfYear)).append("/")
                    .append(year));
        }
    }
}
