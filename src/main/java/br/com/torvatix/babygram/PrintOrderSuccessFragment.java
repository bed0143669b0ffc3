/*
 * Shows the screen that confirms a print order: taps on the main area or the view button open the
 * order viewer, and the share button sends the order's photos to an app the user picks. The order
 * comes from the "ARG_PRINT_ORDER" argument and may be null. Sharing runs in steps. On the UI
 * thread, the order's links are parsed and a progress dialog is created. A worker thread then
 * deletes the previous share's temporary files, downloads each photo into a new local file, and
 * opens a single or multiple share chooser. Last, a runnable on the UI thread dismisses the
 * dialog. mLocalUrisToShare and progressDialog are shared between those threads and onDestroy.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.FileHelper;
import br.com.torvatix.babygram.Helpers.ImageHelper;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Model.PrintOrder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintOrderSuccessFragment extends Fragment {
    private Activity mActivity;
    private CurrentUserInfo mCurrentUserInfo;
    private PrintOrder mPrintOrder;
    /**
     * Local temporary copies from the most recent share; filled by the worker thread and emptied
     * by deteleLocalFilesToShare.
     */
    private ArrayList<Uri> mLocalUrisToShare;
    /**
     * This instance's share dialog, which RunnableFinishSharePhotos dismisses, and onDestroy too
     * while it still shows.
     */
    private ProgressDialog progressDialog;
    /**
     * Chooser request codes.
     */
    private static final int RESULT_SHARE = 1;
    private static final int RESULT_SHARE_MULTIPLE = 2;

    private View mainView;
    private TextView txtSuccessTitle;
    private TextView txtSuccessMessage;
    private TextView txtFacebookCallToAction;
    private Button btViewPhotos;
    private View btSharePhotos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_order_success, container, false);

        // The activity is kept in a field because the worker thread later uses it to post back to
        // the UI thread.
        mActivity = getActivity();
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        // The host must be an ActionBarActivity, or this cast throws.
        ActionBarHelper.setActionBarTitle((ActionBarActivity) mActivity, getString(R.string.title_section_print_order_success));
        ActionBarHelper.setActionBarSubtitle((ActionBarActivity) mActivity, null);

        mainView = view.findViewById(R.id.mainView);
        txtSuccessTitle = (TextView) view.findViewById(R.id.txtSuccessTitle);
        txtSuccessMessage = (TextView) view.findViewById(R.id.txtSuccessMessage);
        txtFacebookCallToAction = (TextView) view.findViewById(R.id.txtFacebookCallToAction);
        btViewPhotos = (Button) view.findViewById(R.id.btViewPhotos);
        btSharePhotos = view.findViewById(R.id.btSharePhotos);

        Bundle args = getArguments();
        // Null when the fragment has no arguments or the key is absent; sharing then does nothing
        // and the viewer receives null.
        mPrintOrder = args != null ? (PrintOrder)args.getParcelable("ARG_PRINT_ORDER") : null;

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrintOrderViewer();
            }
        });

        btViewPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrintOrderViewer();
            }
        });

        btSharePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here and again in sharePhotos; only the second check runs if sharePhotos
                // is called from elsewhere.
                if (!NetworkHelper.isOnline(mActivity)) {
                    Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else if (mPrintOrder != null) {
                    ArrayList<Uri> urisToShare = new ArrayList<>();
                    String[] photosToShare = mPrintOrder.getPhotos_links();

                    // Null and empty links are skipped, and a link that throws while parsing is
                    // logged and dropped, so one bad entry does not stop the rest; links {"a", "",
                    // null, "b"} give two URIs.
                    if (photosToShare != null && photosToShare.length > 0) {
                        for (String photoLink : photosToShare) {
                            try {
                                if (!TextUtils.isEmpty(photoLink)) {
                                    Uri photoUri = Uri.parse(photoLink);
                                    if (photoUri != null)
                                        urisToShare.add(photoUri);
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }

                    // An empty list reaches sharePhotos, which then shows no dialog and starts no
                    // thread.
                    sharePhotos(urisToShare);
                }
            }
        });

        return view;
    }

    private void openPrintOrderViewer() {
        AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.DownToUp);
        Globals.getInstance().openPrintOrderViewerFragment(animationParams, mPrintOrder, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fonts are applied after onCreateView has set the view fields and mActivity that this
        // step reads.
        setControlsTypeFace();
    }

    private void setControlsTypeFace() {
        txtSuccessTitle.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Chewy.ttf"));
        txtSuccessMessage.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Bold.ttf"));
        btViewPhotos.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Chewy.ttf"));
        txtFacebookCallToAction.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Chewy.ttf"));
    }

    // region Share

    private void openSharePhotoIntent(Uri photoUri) {
        // A null URI opens nothing and records no analytics event.
        if (photoUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_photo_subtitle));
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            shareIntent.setType("image/*");
            // Lets the receiving app read the content behind the URI without holding its own
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(shareIntent, getResources().getText(R.string.share_intent_via)), RESULT_SHARE);

            // Counted when the chooser opens, not when the receiving app finishes sharing.
            trackSharePhotos(1);
        }
    }

    private void openShareMultiplePhotosIntent(ArrayList<Uri> photoUriList) {
        // Null or empty lists are ignored, so the caller can pass the result list without checking
        // it.
        if (photoUriList != null && photoUriList.size() != 0) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_photo_subtitle));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUriList);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_intent_via)), RESULT_SHARE_MULTIPLE);

            trackSharePhotos(photoUriList.size());
        }
    }

    /**
     * Sends the event "Share Photos" for page "OrderSuccessPage" with {"SharedPhotos": n}; a
     * JSONException from put is only logged.
     */
    private void trackSharePhotos(int photosCount) {
        try {
            JSONObject props = new JSONObject();
            props.put("SharedPhotos", photosCount);
            AnalyticsHelper.trackEvent("Share Photos", "OrderSuccessPage", props);
        } catch (JSONException jse) { jse.printStackTrace(); }
    }

    private void sharePhotos(ArrayList<Uri> externalUris) {
        if (!NetworkHelper.isOnline(mActivity)) {
            Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else if (externalUris != null && externalUris.size() != 0) {
            RunnableSharePhotos runnableSharePhotos = new RunnableSharePhotos(externalUris);
            new Thread(runnableSharePhotos).start();
        }
    }

    /**
     * Posted to the UI thread when the worker ends, whatever the outcome, so the dialog closes
     * even after a failure or when nothing was shared.
     */
    private class RunnableFinishSharePhotos implements Runnable  {
        private boolean wasCancelled;

        public RunnableFinishSharePhotos(boolean wasCancelled){
            this.wasCancelled = wasCancelled;
        }

        @Override
        public void run() {
            // The dialog may already be gone, dismissed by onDestroy, so isShowing is checked
            // first.
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if(wasCancelled) {
                Toast.makeText(mActivity, getString(R.string.grouped_timeline_share_photos_cancelled_by_user), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class RunnableSharePhotos implements Runnable {
        ArrayList<Uri> externalUris;
        // Set on the UI thread and read by the worker.
        volatile boolean wasCancelled;

        /**
         * Overwrites the fragment's progressDialog, so only the newest share's dialog can be
         * dismissed through the field.
         */
        public RunnableSharePhotos(ArrayList<Uri> externalUris) {
            this.externalUris = externalUris;

            progressDialog = new ProgressDialog(mActivity);
            // Back cancels, an outside touch does not. Cancelling only sets the flag; the worker
            // sees it before the next download, so a download already running finishes first.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.drawable.progress));
            progressDialog.setMessage(getString(R.string.grouped_timeline_preparing_to_share));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Progress values are set once and never updated; the spinner style shows no bar.
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    wasCancelled = true;
                }
            });

            // Starts each share as not cancelled; only the cancel listener sets it.
            wasCancelled = false;
        }

        @Override
        public void run() {
            try {
                // An earlier share's files, long read by the app picked, go first. The list is
                // kept in a field so deteleLocalFilesToShare can still reach the files from
                // onDestroy after this thread ends.
                deteleLocalFilesToShare();
                // A fresh list per run, so this run's files are never mixed with files left by the
                // earlier share.
                mLocalUrisToShare = new ArrayList<>();

                if(externalUris != null) {
                    for (Uri externalUri : externalUris) {
                        if (wasCancelled)
                            break;

                        if (externalUri != null) {
                            // Blocking network read on this worker thread; the bitmap is written
                            // to a temporary file, and a null URI from that step drops the photo.
                            Bitmap bitmap = ImageHelper.getBitmapFromUrl(externalUri.toString());
                            Uri localUri = FileHelper.getTempLocalBitmapUri(bitmap);

                            if (localUri != null)
                                mLocalUrisToShare.add(localUri);
                        }
                    }

                    // Cancelled: the files made so far are deleted and no chooser opens. One file
                    // uses ACTION_SEND, two or more use ACTION_SEND_MULTIPLE, zero opens nothing.
                    // For example, three links with one failed download give two files and the
                    // multiple chooser.
                    if (wasCancelled)
                        deteleLocalFilesToShare();
                    else if (mLocalUrisToShare.size() == 1)
                        openSharePhotoIntent(mLocalUrisToShare.get(0));
                    else if (mLocalUrisToShare.size() > 1)
                        openShareMultiplePhotosIntent(mLocalUrisToShare);
                }
            } catch (Exception e) {
                // Any failure drops this run's files; the finish step below still runs afterwards.
                e.printStackTrace();
                deteleLocalFilesToShare();
            }

            // The flag passed on decides whether the cancel toast appears.
            if(mActivity != null) {
                RunnableFinishSharePhotos runnableFinishSharePhotos = new RunnableFinishSharePhotos(wasCancelled);
                mActivity.runOnUiThread(runnableFinishSharePhotos);
            }
        }
    }

    /**
     * Deletes by uri.getPath(), so only URIs that map to local file paths remove anything; missing
     * files are skipped. Errors are logged and not raised, so callers on either thread need no
     * handling.
     */
    private void deteleLocalFilesToShare(){
        try {
            if (mLocalUrisToShare != null && mLocalUrisToShare.size() > 0) {
                for(Uri uri : mLocalUrisToShare) {
                    if(uri != null) {
                        File file = new File(uri.getPath());
                        if (file.exists())
                            file.delete();
                    }
                }

                // Clearing keeps a later call, from the next share or from onDestroy, from trying
                // the same paths again.
                mLocalUrisToShare.clear();
            }
        } catch (Exception e){ e.printStackTrace(); }
    }

    // endregion

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Closes a dialog still showing when the fragment is destroyed, so no dialog stays tied to
        // the closing screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Not on the chooser's answer: it comes as soon as a target is picked, before that app
        // has read the temporary files.
        deteleLocalFilesToShare();
        // Any files still on disk are removed here, before the destroy completes.
        super.onDestroy();
    }
}
