package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;

import br.com.torvatix.babygram.Model.Category;
import br.com.torvatix.babygram.Model.Post;

import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.IuguApiClient;

/** Each server part through the app's own client, with a rule the client relies on. */
public class ServerClientsTest extends AppTestBase {

    @Test
    public void theBackendClientWorksFromATaskAndReadsPostsWithFieldsItDoesNotKnow() throws Exception {
        signUp("Client Mother");
        // a wrapper called from a task, as its comment asks, does not wait behind that task
        AsyncTask<Void, Void, ArrayList<Category>> task = new AsyncTask<Void, Void, ArrayList<Category>>() {
            @Override
            protected ArrayList<Category> doInBackground(Void... nothing) {
                return DbManager.getCategoriesAsync();
            }
        }.execute();
        waitFor("the categories", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(task.get().isEmpty());

        // keys the post adapter does not know, in the post and in its meta, or a meta of another shape, are skipped
        Gson gson = Globals.getGsonInstance();
        Post post = gson.fromJson("{\"id\": 4, \"updated_at\": \"2026-01-02\", \"meta\": {\"width\": 800, \"exif\": {\"iso\": 100}, \"height\": 600},"
                + " \"photo\": \"p.jpg\"}", Post.class);
        assertEquals(4, post.getId());
        assertEquals(600, post.getMeta().getHeight());
        assertEquals("p.jpg", post.getPhoto());
        post = gson.fromJson("{\"meta\": \"800x600\", \"id\": 5}", Post.class);
        assertNull(post.getMeta());
        assertEquals(5, post.getId());
    }

    @Test
    public void paymentGatewayFindsTheCustomerByEmailInsteadOfMakingASecond() {
        signUp("Gateway Mother");
        CurrentUserInfo info = Globals.getCurrentUserInfo();
        Customer created = IuguApiClient.loadOrCreateCustomer(info);
        assertEquals(created.getId(), DbManager.getMotherById(info.getMotherId()).getIugu_id());

        info.setIuguCustomerId(null);
        assertEquals(created.getId(), IuguApiClient.loadOrCreateCustomer(info).getId());
        assertEquals(1, IuguApiClient.getCustomersByEmail(info.getUserEmail()).getItems().size());
    }
}
