/*
 * Signs the user in against the web API and loads the matching user into Globals. For email and
 * password, getUserAuthToken posts a JSON sign-in body and reads the auth token from the reply.
 * authenticateUserByToken then fetches the users list with that token and passes the first user to
 * Globals.updateCurrentUserInfo. The Facebook path posts the access token instead and records
 * whether the server created a new account. The Async variants run the token requests in an
 * AsyncTask, block on get() until it ends, and read the user through DbManager. Failures come back
 * as false or null, and the public authenticate methods catch every Exception.
 */
package br.com.torvatix.babygram.Helpers;

import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.torvatix.babygram.ApiParameters.ResetPassword;
import br.com.torvatix.babygram.ApiParameters.SignIn;
import br.com.torvatix.babygram.ApiResults.FacebookRegistrationResult;
import br.com.torvatix.babygram.ApiResults.FacebookSignInResult;
import br.com.torvatix.babygram.ApiResults.SignInResult;
import br.com.torvatix.babygram.ApiResults.UsersResult;
import br.com.torvatix.babygram.DbManager;
import br.com.torvatix.babygram.Enums.HttpRequestStatusCodeEnum;
import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.Model.User;
import br.com.torvatix.babygram.ServerRequest;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class LoginHelper {

    /**
     * The query parameter name under which the auth token is sent in the users lookup and sign-out
     * requests.
     */
    private static final String STR_AUTH_TOKEN = "auth_token";

    public static boolean authenticateUserByCredentials(String email, String password) {

        boolean success = false;

        String token;

        try {
            // getUserAuthToken returns null on a non-200 reply or an I/O error, and
            // authenticateUserByToken then returns false for the missing token. A malformed
            // sign-in reply throws out of getUserAuthToken and is caught below, which also gives
            // false.
            token = getUserAuthToken(email, password);
            success = authenticateUserByToken(token);
        } catch (Exception ex) {
        }

        return success;
    }

    public static FacebookAuthResult authenticateUserByFacebookAccessToken(String facebookAccessToken) {

        FacebookAuthResult facebookAuthResult = null;

        try {
            // getUserAuthTokenByFacebookToken returns an object unless it throws, for example on a
            // reply that isn't valid JSON. In that case the assignment never happens and this
            // method returns null, so callers must handle null as well as an unauthenticated
            // result.
            facebookAuthResult = getUserAuthTokenByFacebookToken(facebookAccessToken);
            boolean success = authenticateUserByToken(facebookAuthResult.getAuthenticationToken());
            facebookAuthResult.setAuthenticated(success);
        } catch (Exception ex) {
        }

        return facebookAuthResult;
    }

    public static boolean authenticateUserByToken(String token) {

        boolean success = false;

        try {
            // A null or empty token skips the lookup and gives false.
            if (!TextUtils.isEmpty(token)) {
                User user = getUserByAuthenticationToken(token);
                // The result is whatever Globals.updateCurrentUserInfo reports, so a user can be
                // found and this can still return false.
                if (user != null)
                    success = Globals.updateCurrentUserInfo(user);
            }
        } catch (Exception ex) {
        }

        return success;
    }

    /**
     * Looks up the user for a token with a GET to the users endpoint, such as
     * .../users?auth_token=abc, and returns the first user in the reply. An empty list, an
     * unparseable body or any other exception gives null.
     */
    private static User getUserByAuthenticationToken(String authenticationToken) {

        User user = null;

        String url;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, authenticationToken));

        try {
            url = "https://www.api-host.example/api/v1/users";

            // Adds the separator only when the URL has none yet and there is something to append.
            // With this fixed URL and one parameter, "?" is always appended.
            if ((!url.endsWith("?")) && (params.size() > 0)) {
                url += "?";
            }

            // URL-encodes the token as UTF-8, so characters such as + or = reach the server
            // intact.
            String paramString = URLEncodedUtils.format(params, "utf-8");
            url += paramString;

            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();
            UsersResult result = gson.fromJson(json, UsersResult.class);

            // If result or its list is null, this throws and is caught below, giving null just
            // like an empty list.
            ArrayList<User> items = result.getUsers();

            if (items.size() > 0)
                user = items.get(0);

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    //region async methods

    public static boolean authenticateUserByCredentialsAsync(String email, String password) {

        boolean success = false;

        String token;

        try {
            // The token request runs on an AsyncTask thread while this thread waits for it. The
            // user lookup then goes through DbManager instead of the direct users request.
            token = getUserAuthTokenAsync(email, password);
            success = authenticateUserByTokenAsync(token);
        } catch (Exception ex) {
        }

        return success;
    }

    public static FacebookAuthResult authenticateUserByFacebookAccessTokenAsync(String facebookAccessToken) {

        FacebookAuthResult facebookAuthResult = null;

        try {
            // If the task fails, this yields null, and the next line's call on it throws; the
            // catch then makes this method return null.
            facebookAuthResult = getUserAuthTokenByFacebookTokenAsync(facebookAccessToken);
            boolean success = authenticateUserByTokenAsync(facebookAuthResult.getAuthenticationToken());
            facebookAuthResult.setAuthenticated(success);
        } catch (Exception ex) {
        }

        return facebookAuthResult;
    }

    public static boolean authenticateUserByTokenAsync(String token) {

        boolean success = false;

        try {
            if (!TextUtils.isEmpty(token)) {
                // Same steps as authenticateUserByToken, except the user comes from
                // DbManager.getUserByAuthenticationTokenAsync and is applied through
                // Globals.updateCurrentUserInfoAsync.
                User user = DbManager.getUserByAuthenticationTokenAsync(token);
                if (user != null)
                    success = Globals.updateCurrentUserInfoAsync(user);
            }
        } catch (Exception ex) {
        }

        return success;
    }

    //endregion

    public static String getUserAuthTokenAsync(String userEmail, String password) {

        String result = null;

        // An AsyncTask instance can run only once, so each call builds a new task.
        getUserAuthTokenTask myTask = new getUserAuthTokenTask();

        try {
            // get() blocks the calling thread until doInBackground finishes. Any failure,
            // including an exception thrown inside the task, is caught here and gives null.
            result = myTask.execute(userEmail, password).get();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return result;
    }

    public static FacebookAuthResult getUserAuthTokenByFacebookTokenAsync(String facebookAccessToken) {

        FacebookAuthResult result = null;

        getUserAuthTokenByFacebookTokenTask myTask = new getUserAuthTokenByFacebookTokenTask();

        try {
            result = myTask.execute(facebookAccessToken).get();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the email and password as JSON to the sign-in endpoint and returns the session auth
     * token from a 200 reply. Any other status, a null status line or an I/O error gives null. A
     * body that isn't valid sign-in JSON throws JsonSyntaxException to the caller.
     */
    public static String getUserAuthToken(String userEmail, String password) {

        String result = null;

        try {

            Gson gson = Globals.getGsonInstance();

            String auth = getUserAuthParametersJson(gson, userEmail, password);

            String url = "https://www.api-host.example/api/v1/signin";

            HttpPost httpPost = new HttpPost(url);
            // The body is encoded as UTF-8 so non-ASCII characters in the email or password arrive
            // unchanged.
            httpPost.setEntity(new StringEntity(auth, "utf-8"));

            httpPost.setHeader("Content-type", "application/json");

            HttpParams httpParameters = new BasicHttpParams();
            // Each request builds its own client, set to HTTP/1.1.
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            StatusLine statusLine = httpResponse.getStatusLine();

            if (statusLine != null) {

                int statusCode = statusLine.getStatusCode();

                if (statusCode == HttpRequestStatusCodeEnum.OK.getNumericType()) {

                    InputStream inputStream = httpResponse.getEntity().getContent();

                    if (inputStream != null) {
                        result = ServerRequest.convertInputStreamToString(inputStream);

                        // result first holds the raw reply body; this line replaces it with the
                        // token read from the parsed session.
                        SignInResult signInResult = gson.fromJson(result, SignInResult.class);
                        result = signInResult.getSession().getAuth_token();
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes a SignIn that wraps an ApiParameters User (not the Model User) holding the email
     * and password; Gson takes the JSON field names from those classes.
     */
    private static String getUserAuthParametersJson(Gson gson, String userEmail, String password) {

        br.com.torvatix.babygram.ApiParameters.User user = new br.com.torvatix.babygram.ApiParameters.User();
        user.setEmail(userEmail);
        user.setPassword(password);

        SignIn signIn = new SignIn();
        signIn.setUser(user);

        return gson.toJson(signIn);
    }

    /**
     * Exchanges a Facebook access token for an API auth token. The token goes in the query string
     * of a POST with no body. A 200 reply means an existing account; a 201 means the server
     * created one and sets newUser. Both cases store the auth token on the result. Any other
     * status or an I/O error returns the result as constructed, with no token set here.
     */
    public static FacebookAuthResult getUserAuthTokenByFacebookToken(String facebookAccessToken) {

        FacebookAuthResult facebookAuthResult = new FacebookAuthResult(facebookAccessToken, false);

        String result;

        try {

            Gson gson = Globals.getGsonInstance();

            ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("access_token", facebookAccessToken));

            // The URL already ends with "?", so the encoded parameter is appended directly, giving
            // .../facebook?access_token=abc.
            String url = "https://www.api-host.example/api/v1/facebook?";

            url += URLEncodedUtils.format(requestParams, "utf-8");

            HttpPost httpPost = new HttpPost(url);

            httpPost.setHeader("Content-type", "application/json");

            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            StatusLine statusLine = httpResponse.getStatusLine();

            if (statusLine != null) {

                int statusCode = statusLine.getStatusCode();

                if (statusCode == HttpRequestStatusCodeEnum.OK.getNumericType()) {

                    InputStream inputStream = httpResponse.getEntity().getContent();

                    if (inputStream != null) {
                        result = ServerRequest.convertInputStreamToString(inputStream);

                        FacebookSignInResult facebookSignInResult = gson.fromJson(result, FacebookSignInResult.class);

                        result = facebookSignInResult.getFacebook().getAuth_token();
                        facebookAuthResult.setAuthenticationToken(result);
                    }
                } else if (statusCode == HttpRequestStatusCodeEnum.Created.getNumericType()) {

                    InputStream inputStream = httpResponse.getEntity().getContent();

                    if (inputStream != null) {
                        result = ServerRequest.convertInputStreamToString(inputStream);

                        FacebookRegistrationResult facebookRegistrationResult = gson.fromJson(result, FacebookRegistrationResult.class);

                        result = facebookRegistrationResult.getFacebook().getAuth_token();
                        facebookAuthResult.setAuthenticationToken(result);
                        facebookAuthResult.setNewUser(true);
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return facebookAuthResult;
    }

    /**
     * Asks the API to start a password reset for the email. Only a 201 Created status counts as
     * success; a 200 or any other status, and I/O errors, give false.
     */
    public static boolean resetPassword(String userEmail) {

        boolean success = false;

        try {

            Gson gson = Globals.getGsonInstance();

            ResetPassword resetRequest = new ResetPassword();
            resetRequest.setEmail(userEmail);

            String body = gson.toJson(resetRequest);

            String url = "https://www.api-host.example/api/v1/passwords";

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(body, "utf-8"));

            httpPost.setHeader("Content-type", "application/json");

            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            StatusLine statusLine = httpResponse.getStatusLine();

            if (statusLine != null) {

                int statusCode = statusLine.getStatusCode();

                if (statusCode == HttpRequestStatusCodeEnum.Created.getNumericType()) {
                    success = true;
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Runs getUserAuthTokenByFacebookToken off the calling thread and uses only the first string
     * passed to execute. Callers read the result through get(), which is why onPostExecute does
     * nothing.
     */
    public static class getUserAuthTokenByFacebookTokenTask extends AsyncTask<String, Void, FacebookAuthResult> {
        @Override
        protected FacebookAuthResult doInBackground(String... facebookAccessToken) {
            return getUserAuthTokenByFacebookToken(facebookAccessToken[0]);
        }

        @Override
        protected void onPostExecute(FacebookAuthResult result) {
        }
    }

    /**
     * Expects execute(email, password) in that order. Passing fewer than two strings throws inside
     * the task; get() reports that as an exception, which getUserAuthTokenAsync turns into null.
     */
    public static class getUserAuthTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return getUserAuthToken(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Runs signOutUser on a new signOutUserTask and blocks until it returns; if the task fails,
     * the result is false.
     */
    public static boolean signOutUserAsync(String authenticationToken) {

        boolean result = false;

        signOutUserTask myTask = new signOutUserTask();

        try {
            result = myTask.execute(authenticationToken).get();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return result;
    }

    /**
     * Sends a DELETE to the sign-out endpoint with the token as auth_token. It returns true only
     * when the reply text is exactly "OK"; anything else, including a null reply or an exception,
     * gives false.
     */
    public static boolean signOutUser(String authenticationToken) {

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, authenticationToken));

        try {
            String url = "https://www.api-host.example/api/v1/signout";

            // Already on signOutUserTask's thread: another AsyncTask would wait forever behind it.
            String ret = ServerRequest.DELETE(UrlHelper.getUrlWithParams(url, params));

            if ("OK".equals(ret)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Wraps signOutUser; the Boolean reaches callers through get(), not through onPostExecute.
     */
    public static class signOutUserTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... authenticationToken) {
            return signOutUser(authenticationToken[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

}
