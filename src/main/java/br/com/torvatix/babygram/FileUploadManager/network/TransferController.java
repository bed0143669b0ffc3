package br.com.torvatix.babygram.FileUploadManager.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import br.com.torvatix.babygram.DbManager;
import br.com.torvatix.babygram.Enums.PostStatusEnum;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.HybridPost;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.Upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads queued photos to the backend, one after the other on a worker thread. Each photo's bytes
 * go to the backend in an Upload (its photo field, in Base64, through DbManager.saveUpload), then
 * the post that shows the photo is saved with that upload's id (PostHelper.saveNewPost). Each
 * HybridPost gets the saved post and the status Completed, or Failed, and its end is reported by a
 * local broadcast on REQUEST_PROCESSED, which MainActivity receives: COMMAND 1, DATA the local
 * image id and STATUS the PostStatusEnum.
 */
public class TransferController {

    public static final String REQUEST_PROCESSED = "br.com.torvatix.babygrambeta.communication.REQUEST_PROCESSED";

    public static void upload(Activity activity, final HybridPost[] hybridPosts) {
        final Context context = activity.getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (HybridPost hybridPost : hybridPosts) {
                    upload(context, hybridPost);
                }
            }
        }).start();
    }

    private static void upload(Context context, HybridPost hybridPost) {
        PostStatusEnum status = PostStatusEnum.Failed;

        try {
            Upload upload = new Upload();
            upload.setPhoto(Base64.encodeToString(readBytes(context, Uri.parse(hybridPost.getUri())), Base64.NO_WRAP));

            Upload savedUpload = DbManager.saveUpload(upload);

            if (savedUpload != null && savedUpload.getId() > 0) {
                Post savedPost = PostHelper.saveNewPost(hybridPost.getPost(), savedUpload.getId());

                if (savedPost != null && savedPost.getId() > 0) {
                    hybridPost.setPost(savedPost);
                    status = PostStatusEnum.Completed;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        hybridPost.setStatus(status);

        Intent intent = new Intent(REQUEST_PROCESSED);
        intent.putExtra("COMMAND", 1);
        intent.putExtra("DATA", hybridPost.getImageId());
        intent.putExtra("STATUS", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static byte[] readBytes(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) throw new IOException("Cannot open " + uri);

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }
}
