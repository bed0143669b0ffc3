package br.com.torvatix.babygram;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of activities whose fragments take a picture with the camera or pick one from the gallery.
 * The camera writes to a file the fragment chooses and usually returns no data, so the file's Uri
 * and path are kept here, where the fragment reads them back in onActivityResult. They are kept
 * across the activity being recreated while the camera is open.
 */
public class CameraActivity extends ActionBarActivity {

    private static final String STATE_CAPTURED_IMAGE_URI = "STATE_CAPTURED_IMAGE_URI";
    private static final String STATE_CURRENT_PHOTO_PATH = "STATE_CURRENT_PHOTO_PATH";

    private Uri mCapturedImageURI;
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mCapturedImageURI = savedInstanceState.getParcelable(STATE_CAPTURED_IMAGE_URI);
            mCurrentPhotoPath = savedInstanceState.getString(STATE_CURRENT_PHOTO_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAPTURED_IMAGE_URI, mCapturedImageURI);
        outState.putString(STATE_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
    }

    public Uri getCapturedImageURI() {
        return mCapturedImageURI;
    }

    public void setCapturedImageURI(Uri capturedImageURI) {
        mCapturedImageURI = capturedImageURI;
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        mCurrentPhotoPath = currentPhotoPath;
    }
}
