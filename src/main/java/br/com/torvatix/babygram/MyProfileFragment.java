/*
 * Shows and edits the current user's mother profile: a name split into first and last fields, the
 * account email, and a round avatar that can be picked from the gallery, taken with the camera or
 * cleared from a long-press menu. Views, the loaded Mother and the photo state live in static
 * fields so the two nested static AsyncTasks can reach them, and onCreateView must fill them
 * before onViewCreated starts the load. Loading reads the Mother from DbManager in the background
 * and fills the form. Saving writes the name and avatar back, then may open the relationships page
 * or the kid editor. The host activity is cast to CameraActivity, which holds the camera output
 * URI and path across the picker round trip.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.ImageSourceEnum;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.ImageHelper;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Model.Mother;
import br.com.torvatix.babygram.Model.Relationship;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProfileFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult; one chooser
     * covers both gallery and camera, so one code is enough.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Item id of the single context menu entry, matched in onContextItemSelected.
     */
    private static final int INT_MENU_CONTEXT_RESET_PICTURE = 1;
    private static EditText txtMyProfileFirstName;
    private static EditText txtMyProfileLastName;
    private static EditText txtMyProfileEmail;
    private static TextView txtMyProfileHelpMessage;
    private static TextView txtMyProfileChangePhoto;
    private static CircleImageView imgMyProfilePhoto;
    /**
     * Mother loaded by LoadMotherInfoTask; SaveMotherInfoTask edits this same object and saves
     * nothing when it is null.
     */
    private static Mother mCurrentMother;
    /**
     * True while the preview shows a real picture; save sends a null avatar with a forced update
     * when this is false.
     */
    private static boolean hasValidPhoto;
    /**
     * URI of a newly picked picture; it stays null when the preview shows the stored avatar, and
     * then save leaves the avatar as loaded.
     */
    private static Uri photoFileUri;
    private static View myProfileContent;
    private static View myProfileEmptyContent;
    private static ProgressBar myProfileIndeterminateProgressBar;
    private static Button btMyProfileSave;

    /**
     * Relationships passed in the arguments; a non-empty list makes a successful save open the
     * relationships page.
     */
    private static ArrayList<Relationship> mPendingRelationships;

    /**
     * Read from ARG_IS_NEW_USER; after a save, a new user with no kids is sent to the kid editor.
     */
    private static boolean mIsNewUser;
    private static CurrentUserInfo mCurrentUserInfo;
    private static ProgressDialog progressBar;
    /**
     * Host activity captured in onCreateView; the static method and tasks use it for resources,
     * toasts and the CameraActivity casts.
     */
    private static Activity activity;
    private static android.os.Handler progressBarbHandler = new android.os.Handler();

    //region Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_profile,
                container, false);

        // Set first because the static tasks and helpers read these static fields instead of the
        // fragment.
        activity = this.getActivity();
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        ((ActionBarActivity) activity).getSupportActionBar().setTitle(getString(R.string.title_section_my_profile));
        setupActionBar();

        // Without arguments the fragment edits an existing profile: not a new user and no pending
        // relationships.
        Bundle args = getArguments();

        if (args != null) {
            mIsNewUser = args.getBoolean("ARG_IS_NEW_USER");
            mPendingRelationships = args.getParcelableArrayList("ARG_RELATIONSHIPS");
        } else {
            mIsNewUser = false;
            mPendingRelationships = null;
        }

        //Getting UI references
        myProfileIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.myProfileIndeterminateProgressBar);
        imgMyProfilePhoto = (CircleImageView) view.findViewById(R.id.imgMyProfilePhoto);
        txtMyProfileHelpMessage = (TextView) view.findViewById(R.id.txtMyProfileHelpMessage);
        txtMyProfileChangePhoto = (TextView) view.findViewById(R.id.txtMyProfileChangePhoto);
        txtMyProfileFirstName = (EditText) view.findViewById(R.id.txtMyProfileFirstName);
        txtMyProfileLastName = (EditText) view.findViewById(R.id.txtMyProfileLastName);
        txtMyProfileEmail = (EditText) view.findViewById(R.id.txtMyProfileEmail);
        btMyProfileSave = (Button) view.findViewById(R.id.btMyProfileSave);
        myProfileContent = view.findViewById(R.id.myProfileContent);
        myProfileEmptyContent = view.findViewById(R.id.myProfileEmptyContent);
        // Long-pressing the photo opens the menu built in onCreateContextMenu, which offers
        // removing the picture.
        registerForContextMenu(imgMyProfilePhoto);

        setListeners();

        hasValidPhoto = false; //The current photo is always null here
        // Cleared so a URI left in the static field by an earlier view of this fragment is not
        // saved again.
        photoFileUri = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts only after onCreateView has set the view fields, because
        // LoadMotherInfoTask touches them in onPreExecute.
        loadMotherInfo();
    }

    private void setListeners() {
        imgMyProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        txtMyProfileChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        btMyProfileSave.setEnabled(true); //My Profile is always enabled to be edited
        btMyProfileSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveMotherInfo();
            }
        });
    }

    private void setupActionBar() {
    }

    /**
     * Creates and stores an empty list when none was passed, so callers never get null; after
     * that, treatSaveMotherResult sees a non-null list and checks its size.
     */
    public ArrayList<Relationship> getPendingRelationships() {
        if (mPendingRelationships == null) {
            mPendingRelationships = new ArrayList<Relationship>();
        }

        return mPendingRelationships;
    }

    public boolean getIsNewUser() {
        return mIsNewUser;
    }
    //endregion

    //region Photo selection
    protected void dispatchTakePictureIntent() {
        // The chooser always offers apps that return any image type; the camera entry is added
        // below only when the device has a camera and some app can take the picture.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.edit_kid_select_picture_source));

        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            CameraActivity cameraActivity = (CameraActivity) activity;
            // Assumes the host is CameraActivity; it keeps the output URI so onActivityResult can
            // find the picture when the camera returns no data.
            if (takePictureIntent.resolveActivity(cameraActivity.getPackageManager()) != null) {

                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // A failure to create the file is only logged, and the chooser then opens with
                    // the gallery apps alone.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri fileUri = Uri.fromFile(photoFile);
                    cameraActivity.setCapturedImageURI(fileUri);
                    // Overwrites the path createImageFile just stored, replacing its file: form
                    // with the plain file path.
                    cameraActivity.setCurrentPhotoPath(fileUri.getPath());

                    // The camera writes the full picture to this file instead of returning it in
                    // the result intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraActivity.getCapturedImageURI());

                    //Adding the takePictureIntent to the camera chooserIntent
                    List<Intent> cameraIntents = new ArrayList<Intent>();
                    cameraIntents.add(takePictureIntent);
                    // EXTRA_INITIAL_INTENTS puts the camera intent next to the gallery apps in the
                    // same chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
                }
            }
        }

        // Started from the fragment so the result is delivered to this fragment's
        // onActivityResult.
        this.startActivityForResult(chooserIntent, RESULT_LOAD_IMAGE);
    }

    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Shared public Pictures directory on external storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path
        CameraActivity cameraActivity = (CameraActivity) activity;
        cameraActivity.setCurrentPhotoPath("file:" + image.getAbsolutePath());
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts false so the finally block also removes the camera file for cancelled or failed
        // results.
        boolean isCamera = false;

        try {
            if (resultCode == Activity.RESULT_OK && requestCode == RESULT_LOAD_IMAGE) {
                try {
                    // No data means the camera wrote the picture to the output file
                    if (data != null && (data.getAction() == null || !data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
                        isCamera = false;
                    } else {
                        isCamera = true;
                    }

                    if (isCamera) {
                        CameraActivity cameraActivity = (CameraActivity) activity;
                        // URI stored by dispatchTakePictureIntent before the chooser opened.
                        photoFileUri = cameraActivity.getCapturedImageURI();
                    } else {
                        photoFileUri = data.getData();
                    }

                    if (photoFileUri != null) {
                        updateMyProfilePhotoPreview(photoFileUri, ImageSourceEnum.Internal);
                        // Returning here still runs the finally block, which for a gallery pick
                        // deletes the unused camera file.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            //After we load an image from external Apps, we delete the temp picture from our Pictures folder.
            if (!isCamera) {
                CameraActivity cameraActivity = (CameraActivity) activity;
                if (cameraActivity.getCapturedImageURI() != null) {
                    //Removing temporary image from our Pictures folder (.jpg)
                    File pictureFile = new File(cameraActivity.getCapturedImageURI().getPath());
                    if ((pictureFile != null) && (pictureFile.exists())) {
                        pictureFile.delete();
                        // The stored URI and path are cleared only when the file was found and
                        // deleted.
                        cameraActivity.setCapturedImageURI(null);
                        cameraActivity.setCurrentPhotoPath(null);
                    }
                }
            }
        }
        // Reached whenever no preview was set: a non-OK result, another request code, a null URI
        // or an exception above.
        Toast.makeText(activity, getString(R.string.edit_kid_error_loading_pictures),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only the photo view is registered for a context menu, and only it gets the remove entry.
        if (v.getId() == R.id.imgMyProfilePhoto) {
            int groupID = 0;
            int menuItemID = INT_MENU_CONTEXT_RESET_PICTURE;

            menu.add(groupID, menuItemID, 0, getString(R.string.edit_kid_remove_selected_picture));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case INT_MENU_CONTEXT_RESET_PICTURE:
                // A null URI switches the preview to the placeholder and marks the photo invalid,
                // so the next save clears the avatar.
                updateMyProfilePhotoPreview(null, ImageSourceEnum.External);
                return true;
        }

        return super.onContextItemSelected(item);
    }

    //endregion

    //region Load / Save / Update
    private void loadMotherInfo() {
        LoadMotherInfoTask loadMotherInfoTask = new LoadMotherInfoTask();
        loadMotherInfoTask.execute();
    }

    /**
     * Updates the preview and the photo flags together. Null shows the missingmother drawable
     * through ImageLoadTask and resets both flags; Internal decodes a compressed thumbnail from a
     * picked local URI on the calling thread; External hands a stored avatar address to
     * ImageLoadTask. With Internal, hasValidPhoto stays true even when decoding fails and only a
     * toast is shown.
     */
    private static void updateMyProfilePhotoPreview(Uri pictureUri, ImageSourceEnum imageSource) {
        if (pictureUri == null) {
            //Using missing image
            photoFileUri = null;
            hasValidPhoto = false;
            new ImageLoadTask(activity, "", imgMyProfilePhoto, R.drawable.missingmother, true).execute(null, null);
        } else {
            hasValidPhoto = true;

            if (imageSource == ImageSourceEnum.Internal) {
                Bitmap thumbnail = null;
                try {
                    thumbnail = ImageHelper.getCompressedThumbnail(activity, pictureUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (thumbnail != null) {
                    imgMyProfilePhoto.setImageBitmap(thumbnail);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.my_profile_error_loading_picture),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                new ImageLoadTask(activity, pictureUri.toString(), imgMyProfilePhoto, R.drawable.missingmother, true).execute(null, null);
            }
        }
    }

    private void saveMotherInfo() {
        try {
            // Checked before starting the task; when offline, only a toast is shown and the form
            // keeps its values.
            if (!NetworkHelper.isOnline(activity)) {
                Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                SaveMotherInfoTask saveMotherInfoTask = new SaveMotherInfoTask();
                saveMotherInfoTask.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Async Tasks

    public static class LoadMotherInfoTask extends AsyncTask<String, Void, Mother> {
        @Override
        protected void onPreExecute() {
            // Hides the form behind a placeholder and spinner and blocks saving until the Mother
            // has loaded.
            myProfileEmptyContent.setVisibility(View.VISIBLE);
            myProfileContent.setVisibility(View.GONE);
            myProfileIndeterminateProgressBar.setVisibility(View.VISIBLE);
            btMyProfileSave.setEnabled(false);

            super.onPreExecute();
        }

        @Override
        protected Mother doInBackground(String... params) {
            // Reads the mother whose id is in the current user info; a null result is handled in
            // onPostExecute.
            return DbManager.getMotherById(mCurrentUserInfo.getMotherId());
        }

        @Override
        protected void onPostExecute(Mother result) {
            try {
                // Stored even when null; SaveMotherInfoTask then saves nothing.
                mCurrentMother = result;

                if (mCurrentMother != null) {
                    Uri pictureUri = null;
                    if (!TextUtils.isEmpty(mCurrentMother.getAvatar())) {
                        pictureUri = Uri.parse(mCurrentMother.getAvatar());
                    }

                    // A stored avatar sets hasValidPhoto to true while photoFileUri stays null, so
                    // saving without picking a photo keeps the avatar.
                    updateMyProfilePhotoPreview(pictureUri, ImageSourceEnum.External);

                    //Updating UI with the Mother info:
                    int firstNameStartIndex = TextUtils.isEmpty(mCurrentMother.getName()) ? -1 : mCurrentMother.getName().indexOf(" ");
                    String motherFirstName = "";
                    String motherLastName = "";

                    if (firstNameStartIndex > 0) {
                        motherFirstName = mCurrentMother.getName().substring(0, firstNameStartIndex);
                        motherLastName = mCurrentMother.getName().substring(firstNameStartIndex + 1);
                    } else {
                        motherFirstName = mCurrentMother.getName();
                    }
                    txtMyProfileFirstName.setText(motherFirstName);
                    txtMyProfileLastName.setText(motherLastName);

                    txtMyProfileEmail.setText(mCurrentUserInfo.getUserEmail());

                    // The help message shows only while both the name and the avatar are empty or
                    // still equal to their fixed default strings, compared trimmed and ignoring
                    // case.
                    if ((TextUtils.isEmpty(mCurrentMother.getName()) || mCurrentMother.getName().trim().equalsIgnoreCase("MÃE"))
                            && (TextUtils.isEmpty(mCurrentMother.getAvatar()) || mCurrentMother.getAvatar().trim().equalsIgnoreCase("/assets/missing.png"))) {
                        txtMyProfileHelpMessage.setVisibility(View.VISIBLE);
                    } else {
                        txtMyProfileHelpMessage.setVisibility(View.GONE);
                    }

                    // Saving is enabled only when a Mother was found; in the else branch it stays
                    // disabled from onPreExecute.
                    btMyProfileSave.setEnabled(true);
                } else {
                    updateMyProfilePhotoPreview(null, ImageSourceEnum.External);
                    txtMyProfileFirstName.setText("");
                    txtMyProfileEmail.setText("");
                }
            } finally {
                // In finally so the spinner is removed and the form shown even if filling it
                // throws.
                myProfileEmptyContent.setVisibility(View.GONE);
                myProfileContent.setVisibility(View.VISIBLE);
                myProfileIndeterminateProgressBar.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }
    }

    public static class SaveMotherInfoTask extends AsyncTask<String, Void, Mother> {
        /**
         * Cleared by the dialog's cancel listener; doInBackground checks it before writing, and
         * treatSaveMotherResult uses it to choose the toast.
         */
        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            // Disabled to block a second save while this one runs; it is enabled again only when
            // the result is null.
            btMyProfileSave.setEnabled(false);

            //Loading progress bar
            progressBar = new ProgressDialog(activity);
            // The back button cancels the save through the listener below, while touching outside
            // the dialog does not.
            progressBar.setCancelable(true);
            progressBar.setCanceledOnTouchOutside(false);

            progressBar.setIndeterminateDrawable(
                    activity.getResources().getDrawable(R.drawable.progress));
            progressBar.setMessage(activity.getString(R.string.my_profile_updating));


            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.show();

            progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // After cancel, onCancelled runs instead of onPostExecute with what the save
                    // returned, null when it never started. The dialog is already closed by its own
                    // cancel.
                    cancel(true);
                    running = false;
                }
            });

            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Mother mother) {
            treatSaveMotherResult(mother);
        }

        @Override
        protected Mother doInBackground(String... params) {
            Mother result = null;

            if (mCurrentMother != null) {
                //Setting the Mother name
                String motherFirstName = txtMyProfileFirstName.getText().toString();
                String motherLastName = txtMyProfileLastName.getText().toString();
                // Joined with one space and trimmed: first name "AB" with an empty last name gives
                // "AB", and two empty fields give an empty name.
                String motherName = String.format("%1$s %2$s", motherFirstName, motherLastName).trim();

                mCurrentMother.setName(motherName);

                //Setting the Mother photo
                boolean forceUpdatePicture = false;
                if (!hasValidPhoto) { //For specific cases, when the photo is actually null, we need to force the update:
                    mCurrentMother.setAvatar(null);
                    forceUpdatePicture = true;
                } else if (photoFileUri != null) { //A newly picked photo is sent as its Base64 thumbnail
                    try {
                        // If building the thumbnail throws, the avatar keeps its loaded value and
                        // the picture is not forced.
                        mCurrentMother.setAvatar(ImageHelper.getBase64Thumbnail(activity, photoFileUri));
                        forceUpdatePicture = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When the stored avatar was loaded and nothing new was picked, neither branch
                // above runs: the avatar keeps its loaded value and forceUpdatePicture stays
                // false.
                if (running) { //But before starting we check if the user didn't cancel the task
                    result = DbManager.saveMother(mCurrentMother, forceUpdatePicture);
                }
            }

            // Null when no Mother was loaded, the user cancelled before the write, or DbManager
            // returned null; each case ends in the error or cancel toast.
            return result;
        }

        @Override
        protected void onPostExecute(Mother result) {
            try {
                treatSaveMotherResult(result);
            } finally {
                // Dismissed in finally so the dialog closes even if the navigation throws.
                progressBar.dismiss();
            }

            super.onPostExecute(result);
        }

        /**
         * Shared by onPostExecute and onCancelled. On success, non-empty pending relationships
         * take priority over the kid page, which opens only for a new user whose info has no kids;
         * otherwise the user stays here. On failure the toast is chosen by running and the save
         * button is enabled again.
         */
        private void treatSaveMotherResult(Mother result) {
            if (result != null) {
                if (mPendingRelationships != null && mPendingRelationships.size() > 0) {
                    //Will open the relationships page
                    Globals.getInstance().openRelationshipsFragment(null, mIsNewUser);
                } else {
                    //Will open the next page, that is the Kids page, if needed
                    if (mIsNewUser && (mCurrentUserInfo.getKids() == null || mCurrentUserInfo.getKids().size() == 0)) {
                        Globals.getInstance().openEditKidFragment(0, null);
                    }
                }
            } else {
                // Still running means the write itself produced no Mother, not a user cancel.
                if (running) {
                    Toast.makeText(activity, activity.getString(R.string.my_profile_save_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.my_profile_cancelled_by_user),
                            Toast.LENGTH_SHORT).show();
                }
                btMyProfileSave.setEnabled(true);
            }
        }
    }
    //endregion
}
