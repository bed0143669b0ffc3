/*
 * Helpers for posts: building a new post with today's date and the selected kid, saving a new post
 * with its upload id through DbManager, mapping posts by id, and turning a medium photo URL into
 * its original-size form.
 */
package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;

import br.com.torvatix.babygram.DbManager;
import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.Model.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class PostHelper {

    public static final String STR_MISSING_PHOTO_URL = "/photos/medium/missing.png";

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public static Post getNewDefaultPost() {

        Post post = new Post();

        // default moment_date by Date() - date part
        Date momentDate = new Date();
        // Stays null only if formatting throws, which leaves moment_date unset; otherwise it holds
        // today's date as yyyy-MM-dd, with no time part.
        String momentDateToSave = null;

        try {
            momentDateToSave = dateFormatter.format(momentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // default moment_date
        post.setMoment_date(momentDateToSave);

        // default kid
        Globals.loadCurrentUserInfo();
        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        // The kid id is stored as a one-element string array; an id of 0 or below leaves kid_id
        // unset.
        int selectedKidId = currentUserInfo.getSelectedKidId();

        if (selectedKidId > 0)
            post.setKid_id(new String[]{String.valueOf(selectedKidId)});

        return post;
    }

    public static Post saveNewPost(Post newPost, final int uploadId) {

        // The upload id is set before saving, so the post returned by DbManager.savePost carries
        // it.
        newPost.setUpload_id(uploadId);

        return DbManager.savePost(newPost, false);
    }

    public static LinkedHashMap<Integer, Post> getPostsMap() {

        ArrayList<Post> posts = DbManager.getPosts(1, Integer.MAX_VALUE);

        LinkedHashMap<Integer, Post> postsMap = new LinkedHashMap<Integer, Post>();

        // A null list gives an empty map. Keys follow the list order; a repeated id keeps its
        // first position but holds the later post.
        if (posts != null) {
            for (Post post : posts) {
                postsMap.put(post.getId(), post);
            }
        }

        return postsMap;
    }

    public static String getOriginalPhoto(String photoUrl) {

        // Swaps only the first "/photos/medium/" for "/photos/original/". Other URLs come back
        // unchanged, and null or empty gives null.
        String originalUrl = TextUtils.isEmpty(photoUrl) ? null
                : photoUrl.replaceFirst("/photos/medium/", "/photos/original/");

        return originalUrl;
    }
}
