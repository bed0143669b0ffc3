/*
 * Shows the splash layout and collects images that another app shared into this one. On a
 * background thread it loads the saved user, re-checks the stored token, probes the local database
 * for posts and print orders, and loads prices. It then posts returnRes to the UI thread, which
 * opens MainActivity with the three flags and any collected photo URIs as extras and finishes the
 * splash. The flag fields and the photo list are written in onCreate and by the background thread,
 * and returnRes only reads them afterwards.
 */
package br.com.torvatix.babygram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.ImageHelper;
import br.com.torvatix.babygram.Helpers.LoginHelper;
import br.com.torvatix.babygram.Helpers.ParseHelper;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends ActionBarActivity {

    /**
     * These three flags stay false unless the background thread confirms a logged-in user.
     * returnRes copies them into MainActivity's extras.
     */
    boolean isUserLoggedIn;
    boolean hasPhotos;
    boolean hasPrintOrders;

    /**
     * Stays null when nothing was shared. It may also end up empty when every shared URI was
     * rejected, and in both cases no photo extra is sent.
     */
    ArrayList<Uri> externalPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        isUserLoggedIn = false;
        hasPhotos = false;
        hasPrintOrders = false;

        externalPhotos = null;

        // Runs before the thread starts, so externalPhotos is complete by the time returnRes reads
        // it.
        handleIncomingMessages();

        // Disparar o login
        new Thread(loadInitialInfo).start();
    }

    //region Recepção de conteúdos compartilhados por outros aplicativos
    private void handleIncomingMessages() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                this.handleSendImage(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                this.handleSendMultipleImages(intent);
            }
        }
    }

    void handleSendImage(Intent intent) {
        Uri externalPhotoUri = null;

        try
        {
            // A missing extra gives null, which addExternalPhotoToList ignores. The event is still
            // tracked, with a count of zero when the list is still null.
            externalPhotoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

            this.addExternalPhotoToList(externalPhotoUri);

            this.trackReceivedPhotos(externalPhotoUri);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void handleSendMultipleImages(Intent intent) {
        try
        {
            ArrayList<Uri> externalPhotosUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            // An empty or missing list returns before any tracking, unlike the single-image path.
            if (externalPhotosUris == null || externalPhotosUris.size() == 0) return;

            for(Uri externalPhotoUri : externalPhotosUris){
                this.addExternalPhotoToList(externalPhotoUri);
            }

            // The whole accepted list is counted, but only the first shared URI is sampled for
            // scheme and authority.
            this.trackReceivedPhotos(externalPhotosUris.get(0));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void trackReceivedPhotos(Uri originalUriSample){

        try
        {
            JSONObject props = new JSONObject();
            // Counts the URIs actually accepted, after conversion. Shared items that could not be
            // converted are not included.
            props.put("ReceivedPhotos", (externalPhotos != null) ? externalPhotos.size() : 0);
            if (originalUriSample != null){
                props.put("FileScheme", originalUriSample.getScheme());
                props.put("FileProvider", originalUriSample.getAuthority());
            }

            AnalyticsHelper.trackEvent("Shared Photos Received", "SplashScreenPage", props);
        }
        catch(JSONException jse)
        {
            jse.printStackTrace();
        }
    }

    private void addExternalPhotoToList(Uri externalPhotoUri){
        if (externalPhotoUri != null) {
            if (externalPhotos == null) externalPhotos = new ArrayList<Uri>();

            if (!TextUtils.isEmpty(externalPhotoUri.getScheme())
                && !TextUtils.isEmpty(externalPhotoUri.getAuthority())
                && externalPhotoUri.getScheme().equalsIgnoreCase("content")
                && externalPhotoUri.getAuthority().equalsIgnoreCase("media")){

                externalPhotos.add(externalPhotoUri);

            } else {
                Uri imageContentUri = this.getContentUri(externalPhotoUri);

                if (imageContentUri != null)
                    externalPhotos.add(imageContentUri);
            }
        }
    }

    private Uri getContentUri(Uri uri) {
        // A URI with no path makes new File throw NullPointerException, which the calling handler
        // catches and logs. The rest of a multi-image list is then skipped.
        File f = new File(uri.getPath());

        if (f != null && f.isFile()){
            Uri result = ImageHelper.getImageContentUri(this, f);

            if (result != null)
                return result;
        }

        return null;
    }
    //endregion Recepção de conteúdos compartilhados por outros aplicativos

    //region rotina de inicialização
    private Runnable loadInitialInfo = new Runnable() {
        @Override
        public void run() {
            // Runs off the UI thread because the token check, database queries and price loading
            // below may block.
            Globals.loadCurrentUserInfo();
            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();
            int userId = currentUserInfo.getUserId();

            // A user id of zero or less means no saved login. The flags then stay false, but
            // prices are still loaded.
            if (userId > 0) {
                //region Se o usuário já está logado, então vamos autenticá-lo
                String savedToken = currentUserInfo.getUserToken();
                // The posts and print-orders probes run only when this returns true.
                isUserLoggedIn = LoginHelper.authenticateUserByToken(savedToken);

                if (isUserLoggedIn) {
                    ParseHelper.updateUserId(userId);

                    AnalyticsHelper.registerSuperProperties(currentUserInfo);

                    // Checar se já temos fotos/pedidos cadastrados
                    ArrayList<Post> posts = DbManager.getPosts(1, 1);
                    // Only whether at least one row comes back matters; a null result counts as
                    // none.
                    hasPhotos = posts != null && posts.size() > 0;

                    ArrayList<PrintOrder> printOrders = DbManager.getPrintOrders(1, 1);
                    hasPrintOrders = printOrders != null && printOrders.size() > 0;
                }
                //endregion Se o usuário já está logado, então vamos autenticá-lo
            }

            //Carregar preços
            Globals.getInstance().getCurrentPrices();

            // startActivity and finish are done from the UI thread through returnRes.
            SplashScreenActivity.this.runOnUiThread(returnRes);
        }
    };

    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            intent.putExtra("ARG_IS_USER_LOGGED_IN", isUserLoggedIn);
            intent.putExtra("ARG_HAS_PHOTOS", hasPhotos);
            intent.putExtra("ARG_HAS_PRINT_ORDERS", hasPrintOrders);

            if (externalPhotos != null && externalPhotos.size() > 0)
                intent.putExtra("ARG_EXTERNAL_PHOTOS", externalPhotos);

            startActivity(intent);
            // Removes the splash from the back stack once MainActivity has been started.
            finish();
        }
    };
    //endregion rotina de inicialização

}
