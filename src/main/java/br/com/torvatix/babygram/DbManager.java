/*
 * Turns app-level reads and writes of users, mothers, kids, posts, relationships, contributions,
 * print orders, uploads, addresses, prices and coupons into REST calls on one API host. Each
 * method builds a parameter list that starts with an auth token, picks an endpoint, serializes any
 * model with the shared Gson instance, sends the request through ServerRequest and unwraps the
 * matching result type. The Async-named methods hand the parameter list to a ServerRequest
 * instance. The others merge the list into the URL with UrlHelper and call the static verbs.
 * Exceptions raised inside a request block are printed and become null, false, zero or an empty
 * list.
 */
package br.com.torvatix.babygram;

import br.com.torvatix.babygram.ApiParameters.PermissionParam;
import br.com.torvatix.babygram.ApiParameters.PostContributionParam;
import br.com.torvatix.babygram.ApiParameters.PrintOrderParam;
import br.com.torvatix.babygram.ApiParameters.PrintOrderUpdateParam;
import br.com.torvatix.babygram.ApiResults.AddressResult;
import br.com.torvatix.babygram.ApiResults.AddressesResult;
import br.com.torvatix.babygram.ApiResults.CategoriesResult;
import br.com.torvatix.babygram.ApiResults.DiscountCouponsResult;
import br.com.torvatix.babygram.ApiResults.FacebookSharePostResult;
import br.com.torvatix.babygram.ApiResults.KidResult;
import br.com.torvatix.babygram.ApiResults.KidsResult;
import br.com.torvatix.babygram.ApiResults.MotherResult;
import br.com.torvatix.babygram.ApiResults.MothersResult;
import br.com.torvatix.babygram.ApiResults.PostContributionResult;
import br.com.torvatix.babygram.ApiResults.PostContributionsResult;
import br.com.torvatix.babygram.ApiResults.PostResult;
import br.com.torvatix.babygram.ApiResults.PostsResult;
import br.com.torvatix.babygram.ApiResults.PricesResult;
import br.com.torvatix.babygram.ApiResults.PrintOrderResult;
import br.com.torvatix.babygram.ApiResults.PrintOrdersResult;
import br.com.torvatix.babygram.ApiResults.RegistrationResult;
import br.com.torvatix.babygram.ApiResults.RelationshipResult;
import br.com.torvatix.babygram.ApiResults.RelationshipsResult;
import br.com.torvatix.babygram.ApiResults.ResourceCountResult;
import br.com.torvatix.babygram.ApiResults.SubCategoriesResult;
import br.com.torvatix.babygram.ApiResults.UploadResult;
import br.com.torvatix.babygram.ApiResults.UserResult;
import br.com.torvatix.babygram.ApiResults.UsersResult;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.UrlHelper;
import br.com.torvatix.babygram.Model.Address;
import br.com.torvatix.babygram.Model.Category;
import br.com.torvatix.babygram.Model.DiscountCoupon;
import br.com.torvatix.babygram.Model.Kid;
import br.com.torvatix.babygram.Model.Mother;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PostContribution;
import br.com.torvatix.babygram.Model.Price;
import br.com.torvatix.babygram.Model.PrintOrder;
import br.com.torvatix.babygram.Model.Relationship;
import br.com.torvatix.babygram.Model.SubCategory;
import br.com.torvatix.babygram.Model.Upload;
import br.com.torvatix.babygram.Model.User;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps no state besides the constants below and exposes only static methods. Calls do not depend
 * on each other's order, except where one method calls another, as the user saves do with the
 * token lookups.
 */
public class DbManager {

    /**
     * Query key for the page size. It is shared by every listing and count call, so editing it
     * changes all of them together.
     */
    private static final String STR_PAGE_SIZE = "page_size";
    /**
     * Key under which each method sends the token. Every request in this class carries it as the
     * first entry of its parameter list.
     */
    private static final String STR_AUTH_TOKEN = "auth_token";
    /**
     * Query key for the page index. Methods that take a pageNumber send it as given, with no check
     * that it is at least 1.
     */
    private static final String STR_PAGE_NUMBER = "page";
    /**
     * Page sent when a method fetches a whole collection at once instead of taking a page from its
     * caller.
     */
    private static final int    INT_DEFAULT_PAGE_NUMBER    = 1;
    /**
     * Integer.MAX_VALUE, sent as the text 2147483647, so that one request asks for a page large
     * enough to hold the whole collection. The category, subcategory and both count calls pair it
     * with page 1.
     */
    private static final int    INT_DEFAULT_PAGE_SIZE      = Integer.MAX_VALUE;

    /**
     * Fetches every category in one request by pairing page 1 with the maximal page size. Returns
     * a fresh empty list when the body parses to nothing or an exception is caught.
     */
    public static ArrayList<Category> getCategoriesAsync() {

        // Read outside the try block, so a null current user info makes the token lookup below
        // throw to the caller instead of yielding an empty list.
        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(INT_DEFAULT_PAGE_NUMBER)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(INT_DEFAULT_PAGE_SIZE)));

        // The instance carries the request. This variant passes the URL and the parameter list
        // separately and leaves building the query to ServerRequest.
        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/categories";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            // Gson returns null for an empty body, and the null check below turns that into an
            // empty list.
            CategoriesResult result = gson.fromJson(json, CategoriesResult.class);

            return result != null ? result.getCategories() : new ArrayList<Category>();

        } catch (JsonSyntaxException jse) {
            // JsonSyntaxException is caught ahead of the general handler because it is itself a
            // RuntimeException subclass. Placed after the Exception clause, it would be
            // unreachable and would not compile.
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, since the try block returns on every normal path.
        return new ArrayList<Category>();
    }

    /**
     * Same flow as the category fetch, against the sub_categories endpoint. It also requests
     * everything in a single page and falls back to a fresh empty list.
     */
    public static ArrayList<SubCategory> getSubCategoriesAsync() {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(INT_DEFAULT_PAGE_NUMBER)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(INT_DEFAULT_PAGE_SIZE)));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/sub_categories";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            SubCategoriesResult result = gson.fromJson(json, SubCategoriesResult.class);

            return result != null ? result.getSubCategories() : new ArrayList<SubCategory>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<SubCategory>();
    }

    /**
     * Looks up one user by numeric id appended to the path; for example, id 42 becomes users/42.
     * Returns null when the reply is empty or unparsable, or when the request throws.
     */
    public static User getUserByIdAsync(int userId) {
        User user = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        ServerRequest sr = new ServerRequest();
        try {

            // The id is appended without validation, so 0 or a negative id is sent as it is.
            String url = "https://api.babyphotos.example/api/v1/users/" + userId;
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            UserResult result = gson.fromJson(json, UserResult.class);

            user = result != null ? result.getUser() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Convenience overload that reads the current user's token and defers to the two-argument
     * form.
     */
    public static User getUserById(int userId) {
        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();
        return getUserById(userId, currentUserInfo.getUserToken());
    }

    /**
     * Takes the token explicitly and never reads Globals, so it works with whatever token the
     * caller holds.
     */
    public static User getUserById(int userId, String token) {
        User user = null;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, token));

        try {

            String url = "https://api.babyphotos.example/api/v1/users/" + userId;
            // Folds the parameter list into the URL because the static GET takes only a URL.
            // HttpGetJsonAsync, by contrast, receives the list separately.
            url = UrlHelper.getUrlWithParams(url, params);

            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            UserResult result = gson.fromJson(json, UserResult.class);

            user = result != null ? result.getUser() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Resolves a token to its user by listing users filtered by that token and taking the first
     * entry. Zero matches, an empty body or a failure all give null.
     */
    public static User getUserByAuthenticationTokenAsync(String authenticationToken) {
        User user = null;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, authenticationToken));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/users";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            UsersResult getUserResult = gson.fromJson(json, UsersResult.class);

            // Substituting an empty list keeps the size check below from running on a null
            // wrapper.
            ArrayList<User> users = getUserResult != null ? getUserResult.getUsers() : new ArrayList<User>();

            // With several matches, only index 0 is used and the rest are ignored.
            if (users.size() > 0) {
                user = users.get(0);
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Same lookup as the Async variant, but through the static GET with the token built into the
     * URL. saveUser also uses it to reload the user after registering.
     */
    public static User getUserByAuthenticationToken(String authenticationToken) {
        User user = null;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, authenticationToken));

        try {

            String url = "https://api.babyphotos.example/api/v1/users";
            url = UrlHelper.getUrlWithParams(url, params);

            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            UsersResult getUserResult = gson.fromJson(json, UsersResult.class);

            ArrayList<User> users = getUserResult != null ? getUserResult.getUsers() : new ArrayList<User>();

            if (users.size() > 0) {
                user = users.get(0);
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Creates or updates a user and returns the server's copy, re-read by token. An id above 0
     * means an update, a PUT to users/{id}. An id of 0 or below means a sign-up, a POST to
     * registrations. The first reply is used only for its token, which feeds a second request, so
     * a successful save costs two round trips.
     */
    public static User saveUserAsync(User user, boolean shouldSavePhotoField) {

        try {

            ServerRequest sr = new ServerRequest();

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            String json;
            // When the flag is false, the model is turned into a JSON tree and its avatar member
            // is dropped, so the request body carries no avatar member at all.
            if (shouldSavePhotoField) {
                json = gson.toJson(user);
            } else {
                JsonObject obj  = gson.toJsonTree(user).getAsJsonObject();
                // Removing a member that is absent does no harm: JsonObject.remove then returns
                // null and leaves the tree unchanged.
                obj.remove("avatar");
                json = obj.toString();
            }

            User user_serverside = null;

            // The id alone decides the verb. For example, id 7 goes to users/7 as an update, while
            // id 0 goes to registrations as a new account.
            int userId = user.getId();

            if (userId > 0) {

                String url = "https://api.babyphotos.example/api/v1/users/" + userId;
                // The instance method takes the token list and the body separately, so no URL
                // merging happens on this path.
                String putJsonResponse = sr.HttpPutJsonAsync(url, params, json);

                UserResult result = gson.fromJson(putJsonResponse, UserResult.class);

                if (result != null) {
                    // If the parsed reply holds no user, getUser() returns null and the chained
                    // call throws a NullPointerException. The general catch then turns that into a
                    // null return.
                    user_serverside = getUserByAuthenticationTokenAsync(result.getUser().getAuthentication_token());
                }

            } else {

                String url = "https://api.babyphotos.example/api/v1/registrations";
                String postJsonResponse = sr.HttpPostJsonAsync(url, params, json);

                RegistrationResult result = gson.fromJson(postJsonResponse, RegistrationResult.class);

                if (result != null) {
                    // The registration reply exposes the token through a different wrapper and
                    // getter than the update reply, which is why the result type differs.
                    user_serverside = getUserByAuthenticationTokenAsync(result.getRegistration().getAuth_token());
                }
            }

            // Null when either parse produced nothing or the follow-up lookup found no matching
            // user.
            return user_serverside;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Static-request counterpart of saveUserAsync. It keeps the same id rule and the same avatar
     * rule, and it reloads through getUserByAuthenticationToken instead of the Async lookup.
     */
    public static User saveUser(User user, boolean shouldSavePhotoField) {

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            String json;
            if (shouldSavePhotoField) {
                json = gson.toJson(user);
            } else {
                JsonObject obj  = gson.toJsonTree(user).getAsJsonObject();
                obj.remove("avatar");
                json = obj.toString();
            }

            User user_serverside = null;

            int userId = user.getId();
            // Initialised to an empty string rather than null. Gson parses an empty string to
            // null, which the null checks below treat as no result.
            String jsonResponse = "";

            if (userId > 0) {

                String url = "https://api.babyphotos.example/api/v1/users/" + userId;

                    url = UrlHelper.getUrlWithParams(url, params);

                // The update request is not sent; the empty response yields no user.
                UserResult result = gson.fromJson(jsonResponse, UserResult.class);

                if (result != null) {
                    user_serverside = getUserByAuthenticationToken(result.getUser().getAuthentication_token());
                }

            } else {

                String url = "https://api.babyphotos.example/api/v1/registrations";
                // Registration merges the token into the URL and sends the user JSON as the POST
                // body.
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.POST(url, json);

                RegistrationResult result = gson.fromJson(jsonResponse, RegistrationResult.class);

                if (result != null) {
                    // Reloads the account through the token from the registration reply, so the
                    // caller receives a User rather than the registration payload.
                    user_serverside = getUserByAuthenticationToken(result.getRegistration().getAuth_token());
                }

            }

            return user_serverside;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches one mother by id from mothers/{id}. Returns null when the body is empty or
     * unparsable, or when the request fails.
     */
    public static Mother getMotherByIdAsync(int motherId) {
        Mother mother = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/mothers/" + motherId;
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            MotherResult result = gson.fromJson(json, MotherResult.class);

            mother = result != null ? result.getMother() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mother;
    }

    /**
     * Same lookup as the Async variant, through the static GET with the token in the query string.
     */
    public static Mother getMotherById(int motherId) {
        Mother mother = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        try {

            String url = "https://api.babyphotos.example/api/v1/mothers/" + motherId;
            url = UrlHelper.getUrlWithParams(url, params);

            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            MotherResult result = gson.fromJson(json, MotherResult.class);

            mother = result != null ? result.getMother() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mother;
    }

    /**
     * Finds the mother record tied to a user by filtering the mothers list on user_id. Exactly one
     * match is required, so zero matches and two or more matches both return null.
     */
    public static Mother getMotherByUserIdAsync(int userId) {
        Mother mother = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/mothers";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            MothersResult motherResult = gson.fromJson(json, MothersResult.class);

            ArrayList<Mother> mothers = motherResult != null ? motherResult.getMothers() : new ArrayList<Mother>();

            // For example, a list of size 1 returns its element, while a list of size 2 returns
            // null. The user lookup by token differs: it takes the first of many.
            if (mothers.size() == 1) {
                mother = mothers.get(0);
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mother;
    }

    /**
     * Static-request version of the user-id lookup, with the same exactly-one rule.
     */
    public static Mother getMotherByUserId(int userId) {
        Mother mother = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));

        try {

            String url = "https://api.babyphotos.example/api/v1/mothers";
            url = UrlHelper.getUrlWithParams(url, params);

            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            MothersResult motherResult = gson.fromJson(json, MothersResult.class);

            ArrayList<Mother> mothers = motherResult != null ? motherResult.getMothers() : new ArrayList<Mother>();

            if (mothers.size() == 1) {
                mother = mothers.get(0);
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mother;
    }

    /**
     * Creates or updates a mother. Ids above 0 use a PUT to mothers/{id}; other ids use a POST to
     * the collection. The record comes from the reply itself, with no second fetch as the user
     * save does.
     */
    public static Mother saveMother(Mother mother, boolean shouldSavePhotoField) {

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            String json;
            // Same avatar rule as the user saves: false strips the avatar member from the
            // serialized tree before sending.
            if (shouldSavePhotoField) {
                json = gson.toJson(mother);
            } else {
                JsonObject obj  = gson.toJsonTree(mother).getAsJsonObject();
                obj.remove("avatar");
                json = obj.toString();
            }

            String jsonResponse;

            int motherId = mother.getId();
            if (motherId > 0) {
                String url = "https://api.babyphotos.example/api/v1/mothers/" + motherId;
                url = UrlHelper.getUrlWithParams(url, params);

                // PUT and POST here send the JSON as the body, while the token travels in the URL
                // query.
                jsonResponse = ServerRequest.PUT(url, json);

            } else {
                // The create URL ends with a slash before UrlHelper appends the query, unlike the
                // bare collection URL the lookups use.
                String url = "https://api.babyphotos.example/api/v1/mothers/";
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.POST(url, json);
            }

            // Both branches share one parse, since create and update replies are read into the
            // same wrapper.
            MotherResult result = gson.fromJson(jsonResponse, MotherResult.class);

            return result != null ? result.getMother() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches one kid by id from kids/{id}. Returns null on an empty, unparsable or failed reply.
     */
    public static Kid getKidByIdAsync(int kidId) {
        Kid kid = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/kids/" + kidId;
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            KidResult result = gson.fromJson(json, KidResult.class);

            kid = result != null ? result.getKid() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return kid;
    }

    /**
     * Lists the kids whose mother_id matches the argument, and returns an empty list on any
     * failure. Unlike the category fetch, no page parameters are added.
     */
    public static ArrayList<Kid> getKidsByMotherIdAsync(int motherId) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair("mother_id", String.valueOf(motherId)));

        try {

            ServerRequest sr = new ServerRequest();

            String url = "https://api.babyphotos.example/api/v1/kids";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            KidsResult result = gson.fromJson(json, KidsResult.class);

            return result != null ? result.getKids() : new ArrayList<Kid>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Kid>();
    }

    /**
     * Static-request version of the kid listing by mother, with the same empty-list fallback.
     */
    public static ArrayList<Kid> getKidsByMotherId(int motherId) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair("mother_id", String.valueOf(motherId)));

        try {

            String url = "https://api.babyphotos.example/api/v1/kids";
            url = UrlHelper.getUrlWithParams(url, params);

            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            KidsResult result = gson.fromJson(json, KidsResult.class);

            return result != null ? result.getKids() : new ArrayList<Kid>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Kid>();
    }

    /**
     * Creates or updates a kid. Ids above 0 go to kids/{id} by PUT, and others go to the
     * collection by POST. The kid parsed from the reply is returned, or null.
     */
    public static Kid saveKidAsync(Kid kid, boolean shouldSavePhotoField) {

        try {

            ServerRequest sr = new ServerRequest();

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            String json;
            // Kids carry their picture under photo rather than avatar, so photo is the member
            // dropped when the flag is false.
            if (shouldSavePhotoField) {
                json = gson.toJson(kid);
            } else {
                JsonObject obj  = gson.toJsonTree(kid).getAsJsonObject();
                obj.remove("photo");
                json = obj.toString();
            }

            String jsonResponse;

            int kidId = kid.getId();
            if (kidId > 0) {

                String url = "https://api.babyphotos.example/api/v1/kids/" + kidId;
                jsonResponse = sr.HttpPutJsonAsync(url, params, json);

            } else {

                String url = "https://api.babyphotos.example/api/v1/kids/";
                jsonResponse = sr.HttpPostJsonAsync(url, params, json);
            }

            KidResult result = gson.fromJson(jsonResponse, KidResult.class);

            return result != null ? result.getKid() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Static-request version of saveKidAsync, with the same photo and id rules and the token moved
     * into the URL.
     */
    public static Kid saveKid(Kid kid, boolean shouldSavePhotoField) {

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            String json;
            if (shouldSavePhotoField) {
                json = gson.toJson(kid);
            } else {
                JsonObject obj  = gson.toJsonTree(kid).getAsJsonObject();
                obj.remove("photo");
                json = obj.toString();
            }

            String jsonResponse;

            int kidId = kid.getId();
            if (kidId > 0) {

                String url = "https://api.babyphotos.example/api/v1/kids/" + kidId;
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.PUT(url, json);

            } else {

                String url = "https://api.babyphotos.example/api/v1/kids/";
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.POST(url, json);

            }

            KidResult result = gson.fromJson(jsonResponse, KidResult.class);

            return result != null ? result.getKid() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes a kid and reports success only when the response text equals OK exactly. Any other
     * text, a null response or an exception gives false.
     */
    public static boolean deleteKidAsync(int kidId) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/kids/" + kidId;
            String response = sr.HttpDeleteAsync(url, params);
            // Calling equals on the constant avoids a NullPointerException when the response is
            // null.
            if ("OK".equals(response)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads one post from posts/{id}/meta. Returns null on an empty, unparsable or failed reply.
     */
    public static Post getPostByIdAsync(int postId) {
        Post post = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        ServerRequest sr = new ServerRequest();
        try {

            // The meta suffix follows the id here, whereas the post listings call posts/meta with
            // no id.
            String url = "https://api.babyphotos.example/api/v1/posts/" + postId + "/meta";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            PostResult result = gson.fromJson(json, PostResult.class);

            post = result != null ? result.getPost() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return post;
    }

    /**
     * Lists posts from posts/meta using the caller's page and size exactly as given, with no
     * bounds checked here. Returns an empty list on any failure.
     */
    public static ArrayList<Post> getPosts(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        try {

            // The URL and its query are built in one step, then fetched.
            String   url  = UrlHelper.getUrlWithParams("https://api.babyphotos.example/api/v1/posts/meta",
                                                       params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            PostsResult result = gson.fromJson(json, PostsResult.class);

            return result != null ? result.getPosts() : new ArrayList<Post>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Post>();
    }

    /**
     * Lists posts through the same meta endpoint, adding relationship_id to the query so the
     * listing is filtered by that relationship. Paging comes from the caller.
     */
    public static ArrayList<Post> getFriendPosts(int inviteeRelationshipId, int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("relationship_id", String.valueOf(inviteeRelationshipId)));

        try {

            String url = "https://api.babyphotos.example/api/v1/posts/meta";
            url = UrlHelper.getUrlWithParams(url, params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            PostsResult result = gson.fromJson(json, PostsResult.class);

            return result != null ? result.getPosts() : new ArrayList<Post>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Post>();
    }

    /**
     * Posts for one kid, filtered by kid_id on the meta endpoint, with paging from the caller and
     * an empty list on failure.
     */
    public static ArrayList<Post> getPostsByKidIdAsync(int kidId, int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("kid_id", String.valueOf(kidId)));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/posts/meta";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            PostsResult result = gson.fromJson(json, PostsResult.class);

            return result != null ? result.getPosts() : new ArrayList<Post>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Post>();
    }

    /**
     * Static-request version of the kid post listing, with the same four query parameters.
     */
    public static ArrayList<Post> getPostsByKidId(int kidId, int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("kid_id", String.valueOf(kidId)));

        try {

            String url = "https://api.babyphotos.example/api/v1/posts/meta";
            url = UrlHelper.getUrlWithParams(url, params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            PostsResult result = gson.fromJson(json, PostsResult.class);

            return result != null ? result.getPosts() : new ArrayList<Post>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Post>();
    }

    /**
     * Asks posts/count for a total and returns 0 when the reply is empty or the call fails. A
     * caller therefore sees the same value for no posts and for a failed request.
     */
    public static int getPostsCount() {
        int count = 0;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        // Page parameters are sent here too, page 1 with the maximal size, even though the reply
        // is a count.
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(INT_DEFAULT_PAGE_NUMBER)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(INT_DEFAULT_PAGE_SIZE)));

        try {

            String url = "https://api.babyphotos.example/api/v1/posts/count";
            url = UrlHelper.getUrlWithParams(url, params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            ResourceCountResult result = gson.fromJson(json, ResourceCountResult.class);

            count = result != null ? result.getCount() : 0;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Creates or updates a post by id: above 0 means a PUT to posts/{id}, otherwise a POST to
     * posts/. It drops the photo member when the flag is false and returns the parsed post or
     * null.
     */
    public static Post savePostAsync(Post post, boolean shouldSavePhotoField) {

        try {

            ServerRequest sr = new ServerRequest();

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            String json;
            if (shouldSavePhotoField) {
                json = gson.toJson(post);
            } else {
                JsonObject obj  = gson.toJsonTree(post).getAsJsonObject();
                obj.remove("photo");
                json = obj.toString();
            }

            String jsonResponse;

            int postId = post.getId();
            if (postId > 0) {

                String url = "https://api.babyphotos.example/api/v1/posts/" + postId;
                jsonResponse = sr.HttpPutJsonAsync(url, params, json);


            } else {

                String url = "https://api.babyphotos.example/api/v1/posts/";
                jsonResponse = sr.HttpPostJsonAsync(url, params, json);
            }

            PostResult result = gson.fromJson(jsonResponse, PostResult.class);

            return result != null ? result.getPost() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Static-request save for posts. Unlike savePostAsync, it always removes mother_id from the
     * body, whatever the flag, and then removes photo only when the flag is false.
     */
    public static Post savePost(Post post, boolean shouldSavePhotoField) {

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            JsonObject obj  = gson.toJsonTree(post).getAsJsonObject();

            // Removed on every call, for both create and update, so this path never sends a
            // mother_id.
            obj.remove("mother_id");
            if (!shouldSavePhotoField) {
                obj.remove("photo");
            }
            String json = obj.toString();

            String jsonResponse;

            int postId = post.getId();
            if (postId > 0) {
                String url = "https://api.babyphotos.example/api/v1/posts/" + postId;
                url = UrlHelper.getUrlWithParams(url, params);
                jsonResponse = ServerRequest.PUT(url, json);


            } else {
                String url = "https://api.babyphotos.example/api/v1/posts/";
                url = UrlHelper.getUrlWithParams(url, params);
                jsonResponse = ServerRequest.POST(url, json);
            }

            PostResult result = gson.fromJson(jsonResponse, PostResult.class);

            return result != null ? result.getPost() : null;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Asks the server to share a post with a PUT to posts/{id}/share and an empty body, then
     * returns the success flag from the reply. Ids below 1 skip the request and return false.
     */
    public static boolean sharePostOnFacebook(int postId) {

        boolean share_final_status = false;

        if (postId >= 1) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                String url  = "https://api.babyphotos.example/api/v1/posts/"
                        + postId        + "/share";
                url         = UrlHelper.getUrlWithParams(url, params);

                // The body is an empty string, and the same variable is then reused to hold the
                // response text.
                String json = "";
                json = ServerRequest.PUT(url, json);

                FacebookSharePostResult result = gson.fromJson(json, FacebookSharePostResult.class);

                // False both when the reply parses to null and when it reports no success.
                share_final_status = result != null && result.isSuccess();

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return share_final_status;
    }

    /**
     * Hides a post with a PUT to posts/{id}/hide, returning true only if the response text is
     * exactly OK. Ids below 1 return false without a request.
     */
    public static boolean hidePost(int postId) {

        boolean hidePostSuccess = false;

        if (postId >= 1) {

            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                String json = "";

                String url = "https://api.babyphotos.example/api/v1/posts/"
                        + postId
                        + "/hide";

                json    = ServerRequest.PUT(UrlHelper.getUrlWithParams(url, params), json);
                hidePostSuccess = "OK".equals(json);

            } catch (Exception e) {
                // Only the general handler is needed here, because the reply is compared as text
                // and never parsed as JSON.
                e.printStackTrace();
            }
        }

        return hidePostSuccess;
    }

    /**
     * Creates or updates an upload record by id, sending the whole serialized model with no
     * members removed. Returns the upload from the reply, or null.
     */
    public static Upload saveUpload(Upload upload) {

        Upload upload_serverside = null;

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            // There is no tree step here, so whatever Gson serializes from the model is sent as it
            // is.
            String json = gson.toJson(upload);

            String jsonResponse;

            int uploadId = upload.getId();
            if (uploadId > 0) {

                String url = "https://api.babyphotos.example/api/v1/uploads/" + uploadId;
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.PUT(url, json);


            } else {

                String url = "https://api.babyphotos.example/api/v1/uploads/";
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.POST(url, json);
            }

            UploadResult result = gson.fromJson(jsonResponse, UploadResult.class);

            if (result != null) {
                upload_serverside = result.getUpload();
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return upload_serverside;
    }

    /**
     * Pages through relationships with the page and size the caller supplies. Returns an empty
     * list on failure.
     */
    public static ArrayList<Relationship> getRelationships(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        try {

            String   url  = UrlHelper.getUrlWithParams("https://api.babyphotos.example/api/v1/relationships", params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            RelationshipsResult result = gson.fromJson(json, RelationshipsResult.class);

            return result != null ? result.getRelationships() : new ArrayList<Relationship>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Relationship>();
    }

    /**
     * Same listing, through a ServerRequest instance with the parameter list passed separately.
     */
    public static ArrayList<Relationship> getRelationshipsAsync(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        ServerRequest sr = new ServerRequest();
        try {

            String url = "https://api.babyphotos.example/api/v1/relationships";
            String json = sr.HttpGetJsonAsync(url, params);

            Gson gson = Globals.getGsonInstance();

            RelationshipsResult result = gson.fromJson(json, RelationshipsResult.class);

            return result != null ? result.getRelationships() : new ArrayList<Relationship>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Relationship>();
    }

    /**
     * Fetches one relationship from relationships/{id}. Returns null on an empty, unparsable or
     * failed reply.
     */
    public static Relationship getRelationshipById(int relationshipId) {

        Relationship relationship = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        try {

            String url = "https://api.babyphotos.example/api/v1/relationships/" +  relationshipId;
            url = UrlHelper.getUrlWithParams(url, params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            RelationshipResult result = gson.fromJson(json, RelationshipResult.class);

            if (result != null) {
                relationship = result.getRelationship();
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return relationship;
    }

    /**
     * Creates or updates a relationship. The model is serialized and every listed member is
     * removed, including id, status and permission, so the body carries only what remains. The id
     * still chooses the verb and the URL.
     */
    public static Relationship saveRelationship(Relationship relationship) {

        Relationship relationship_serverside = null;

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            JsonObject obj  = gson.toJsonTree(relationship).getAsJsonObject();

            // Removing id from the body does not affect routing, which reads relationship.getId()
            // from the model rather than from the JSON.
            obj.remove("id");
            obj.remove("invited_id");
            obj.remove("invitee_id");
            obj.remove("status");
            obj.remove("permission");
            obj.remove("referral");
            obj.remove("status_name");
            obj.remove("permission_name");
            obj.remove("invited_name");
            obj.remove("invited_photo");
            obj.remove("invited_title");

            String json = obj.toString();

            String jsonResponse;

            int relationshipId = relationship.getId();
            if (relationshipId > 0) {

                String url = "https://api.babyphotos.example/api/v1/relationships/" + relationshipId;
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.PUT(url, json);


            } else {

                String url = "https://api.babyphotos.example/api/v1/relationships/";
                url = UrlHelper.getUrlWithParams(url, params);

                jsonResponse = ServerRequest.POST(url, json);
            }

            RelationshipResult result = gson.fromJson(jsonResponse, RelationshipResult.class);

            if (result != null) {
                relationship_serverside = result.getRelationship();
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return relationship_serverside;
    }

    /**
     * Accepts a relationship with a PUT to relationships/{id}/accept and an empty body, then
     * returns the relationship parsed from the reply. Ids below 1 return null without a request.
     */
    public static Relationship acceptRelationship(int relationshipId) {

        Relationship relationship_serverside = null;

        if (relationshipId >= 1) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                String url  = "https://api.babyphotos.example/api/v1/relationships/"
                        + relationshipId + "/accept";
                url         = UrlHelper.getUrlWithParams(url, params);

                String json = "";
                json = ServerRequest.PUT(url, json);

                // An empty or unparsable reply leaves the return value null, the same as an id the
                // guard turned away.
                RelationshipResult result = gson.fromJson(json, RelationshipResult.class);

                if (result != null) {
                    relationship_serverside = result.getRelationship();
                }

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return relationship_serverside;
    }

    /**
     * Same as the accept call, on the reject endpoint, with the same id guard and return rule.
     */
    public static Relationship rejectRelationship(int relationshipId) {

        Relationship relationship_serverside = null;

        if (relationshipId >= 1) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                String url  = "https://api.babyphotos.example/api/v1/relationships/"
                        + relationshipId + "/reject";
                url         = UrlHelper.getUrlWithParams(url, params);

                String json = "";
                json = ServerRequest.PUT(url, json);

                RelationshipResult result = gson.fromJson(json, RelationshipResult.class);

                if (result != null) {
                    relationship_serverside = result.getRelationship();
                }

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return relationship_serverside;
    }

    /**
     * Sets a relationship's permission with a PUT to relationships/{id}/permission, sending a
     * PermissionParam built from the status argument. Returns true only if the reply parses and
     * reports success. Ids below 1 return false with no request.
     */
    public static boolean setRelationshipPermission(int relationshipId, int status) {

        boolean result_success = false;

        if (relationshipId >= 1) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                PermissionParam param = new PermissionParam();
                // The status argument is stored as the param's permission value, and it is not
                // range-checked here.
                param.setPermission(status);

                String json = gson.toJson(param);

                String url  = "https://api.babyphotos.example/api/v1/relationships/"
                        + relationshipId + "/permission";
                url         = UrlHelper.getUrlWithParams(url, params);

                // The same variable first holds the request body and then the response text.
                json = ServerRequest.PUT(url, json);

                RelationshipResult result = gson.fromJson(json, RelationshipResult.class);

                result_success = result != null && result.isSuccess();

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result_success;
    }

    /**
     * Deletes a relationship and returns true only if the response text is exactly OK. There is no
     * id guard, so ids of 0 or below are still sent.
     */
    public static boolean deleteRelationship(int relationshipId) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        try {

            String url = "https://api.babyphotos.example/api/v1/relationships/" +  relationshipId;
            url = UrlHelper.getUrlWithParams(url, params);

            // The static DELETE takes only the URL, so the token has to be in the query string
            // built just above.
            String response = ServerRequest.DELETE(url);
            if ("OK".equals(response)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Lists post contributions with the page and size from the caller. Returns an empty list on
     * failure.
     */
    public static ArrayList<PostContribution> getPostContributions(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        try {

            String   url  = UrlHelper.getUrlWithParams("https://api.babyphotos.example/api/v1/post_contributions", params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            PostContributionsResult result = gson.fromJson(json, PostContributionsResult.class);

            return result != null ? result.getPost_contributions() : new ArrayList<PostContribution>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<PostContribution>();
    }

    /**
     * Posts a contribution that links a relationship to a post, and both ids must be at least 1.
     * For example, (3, 0) returns false at once, while (3, 9) sends a PostContributionParam built
     * from both ids and returns the reply's success flag.
     */
    public static boolean sendPostContribution(int relationshipId, int postId) {

        boolean result_success = false;

        if (relationshipId >= 1 && postId >= 1) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                // The constructor receives relationshipId first and postId second, so swapping the
                // arguments would link the wrong records.
                PostContributionParam param = new PostContributionParam(relationshipId, postId);

                String json = gson.toJson(param);

                String url  = "https://api.babyphotos.example/api/v1/post_contributions";
                url         = UrlHelper.getUrlWithParams(url, params);

                json = ServerRequest.POST(url, json);

                PostContributionResult result = gson.fromJson(json, PostContributionResult.class);

                result_success = result != null && result.isSuccess();

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result_success;
    }

    /**
     * Accepts a contribution with an empty PUT to post_contributions/{id}/accept. Returns true
     * only for a parsed reply marked successful; ids below 1 return false.
     */
    public static boolean acceptContribution(int postContributionId) {

        boolean result_success = false;

        if (postContributionId >= 1) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                String url  = "https://api.babyphotos.example/api/v1/post_contributions/"
                            + postContributionId
                            + "/accept";
                url         = UrlHelper.getUrlWithParams(url, params);

                String json = "";
                json = ServerRequest.PUT(url, json);

                PostContributionResult result = gson.fromJson(json, PostContributionResult.class);

                result_success = result != null && result.isSuccess();

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result_success;
    }

    /**
     * Same as the accept call, on the reject endpoint, with the same id guard and success rule.
     */
    public static boolean rejectContribution(int postContributionId) {

        boolean result_success = false;

        if (postContributionId >= 1) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                String url  = "https://api.babyphotos.example/api/v1/post_contributions/"
                        + postContributionId
                        + "/reject";
                url         = UrlHelper.getUrlWithParams(url, params);

                String json = "";
                json = ServerRequest.PUT(url, json);

                PostContributionResult result = gson.fromJson(json, PostContributionResult.class);

                result_success = result != null && result.isSuccess();

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result_success;
    }

    /**
     * Lists print orders with the page and size from the caller. Returns an empty list on failure.
     */
    public static ArrayList<PrintOrder> getPrintOrders(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        try {

            String   url  = UrlHelper.getUrlWithParams("https://api.babyphotos.example/api/v1/print_orders", params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            PrintOrdersResult result = gson.fromJson(json, PrintOrdersResult.class);

            return result != null ? result.getPrint_orders() : new ArrayList<PrintOrder>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<PrintOrder>();
    }

    /**
     * Reads the print order total from print_orders/count, sending page 1 and the maximal size as
     * the post count does. Returns 0 on an empty or failed reply.
     */
    public static int getPrintOrdersCount() {

        int count = 0;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(INT_DEFAULT_PAGE_NUMBER)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(INT_DEFAULT_PAGE_SIZE)));

        try {

            String url = "https://api.babyphotos.example/api/v1/print_orders/count";
            url = UrlHelper.getUrlWithParams(url, params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            ResourceCountResult result = gson.fromJson(json, ResourceCountResult.class);

            count = result != null ? result.getCount() : 0;

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Creates a print order from a parameter object, always by POST, and returns the order from
     * the reply or null. Members the param leaves unset are stripped before sending.
     */
    public static PrintOrder createNewPrintOrder(PrintOrderParam printOrderParam) {

        PrintOrder printOrder_serverside = null;

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            JsonObject obj  = gson.toJsonTree(printOrderParam).getAsJsonObject();

            // Campos sem valor não são enviados
            if (printOrderParam.getDiscount_coupon_id() < 1) {
                // An id below 1, such as 0 for an order with no coupon, counts as absent, so the
                // member is left out of the body instead of being sent as 0.
                obj.remove("discount_coupon_id");
            }

            if (printOrderParam.getBillings() == null) {
                // A null billings value is removed rather than sent, and any non-null value is
                // kept as serialized.
                obj.remove("billings");
            }

            String json = obj.toString();

            String url = "https://api.babyphotos.example/api/v1/print_orders/";
            url = UrlHelper.getUrlWithParams(url, params);

            // Always a POST to the collection. This method has no update branch; updatePrintOrder
            // covers that case.
            String jsonResponse = ServerRequest.POST(url, json);

            PrintOrderResult result = gson.fromJson(jsonResponse, PrintOrderResult.class);

            if (result != null) {
                printOrder_serverside = result.getPrint_order();
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return printOrder_serverside;
    }

    /**
     * Updates a print order with a PUT to print_orders/{id}, carrying the serialized update param,
     * and returns the order from the reply. The guard accepts 0 and above, so an id of 0 is sent,
     * while negative ids return null with no request.
     */
    public static PrintOrder updatePrintOrder(int printOrderId, PrintOrderUpdateParam printOrderUpdateParam) {

        PrintOrder printOrder_serverside = null;

        if (printOrderId >= 0) {
            try {

                CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

                Gson gson = Globals.getGsonInstance();

                // Serialized whole, with no members stripped, unlike the create path.
                String json = gson.toJson(printOrderUpdateParam);

                String url = "https://api.babyphotos.example/api/v1/print_orders/" + printOrderId;
                url = UrlHelper.getUrlWithParams(url, params);

                String jsonResponse = ServerRequest.PUT(url, json);

                PrintOrderResult result = gson.fromJson(jsonResponse, PrintOrderResult.class);

                if (result != null) {
                    printOrder_serverside = result.getPrint_order();
                }

            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return printOrder_serverside;
    }

    /**
     * Lists addresses with the page and size from the caller. Returns an empty list on failure.
     */
    public static ArrayList<Address> getAddresses(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        try {

            String   url  = UrlHelper.getUrlWithParams("https://api.babyphotos.example/api/v1/addresses", params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            AddressesResult result = gson.fromJson(json, AddressesResult.class);

            return result != null ? result.getAddresses() : new ArrayList<Address>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Address>();
    }

    /**
     * Fetches one address from addresses/{id}. Returns null on an empty, unparsable or failed
     * reply.
     */
    public static Address getAddressById(int addressId) {

        Address address = null;

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        try {

            String url = "https://api.babyphotos.example/api/v1/addresses/" +  addressId;
            url = UrlHelper.getUrlWithParams(url, params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            AddressResult result = gson.fromJson(json, AddressResult.class);

            if (result != null) {
                address = result.getAddress();
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Creates or updates an address by id, as the other saves do, after dropping address_type_name
     * from the body. Returns the address from the reply, or null.
     */
    public static Address saveAddress(Address address) {

        Address address_serverside = null;

        try {

            CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

            Gson gson = Globals.getGsonInstance();

            JsonObject obj  = gson.toJsonTree(address).getAsJsonObject();

            // Only this member is removed, and everything else in the model is sent as serialized.
            obj.remove("address_type_name");

            String json = obj.toString();

            String jsonResponse;

            int addressId = address.getId();
            if (addressId > 0) {
                String url = "https://api.babyphotos.example/api/v1/addresses/" + addressId;
                url = UrlHelper.getUrlWithParams(url, params);
                jsonResponse = ServerRequest.PUT(url, json);

            } else {
                String url = "https://api.babyphotos.example/api/v1/addresses/";
                url = UrlHelper.getUrlWithParams(url, params);
                jsonResponse = ServerRequest.POST(url, json);
            }

            AddressResult result = gson.fromJson(jsonResponse, AddressResult.class);

            if (result != null) {
                address_serverside = result.getAddress();
            }

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address_serverside;
    }

    /**
     * Deletes an address and returns true only when the response text is exactly OK. There is no
     * id guard.
     */
    public static boolean deleteAddress(int addressId) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));

        try {

            String url = "https://api.babyphotos.example/api/v1/addresses/" + addressId;
            url = UrlHelper.getUrlWithParams(url, params);

            String response = ServerRequest.DELETE(url);
            if ("OK".equals(response)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads prices from prices/get with the page and size from the caller. Returns an empty list
     * on failure.
     */
    public static ArrayList<Price> getCurrentPrices(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        try {

            String   url  = UrlHelper.getUrlWithParams("https://api.babyphotos.example/api/v1/prices/get", params);
            // The path ends in get instead of being the bare collection, unlike the other
            // listings.
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            PricesResult result = gson.fromJson(json, PricesResult.class);

            return result != null ? result.getPrices() : new ArrayList<Price>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Price>();
    }


    /**
     * Reads discount coupons from discount_coupons/get with the page and size from the caller.
     * Returns an empty list on failure.
     */
    public static ArrayList<DiscountCoupon> getCurrentDiscountCoupons(int pageNumber, int pageSize) {

        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(STR_AUTH_TOKEN, currentUserInfo.getUserToken()));
        params.add(new BasicNameValuePair(STR_PAGE_NUMBER, String.valueOf(pageNumber)));
        params.add(new BasicNameValuePair(STR_PAGE_SIZE, String.valueOf(pageSize)));

        try {

            String   url  = UrlHelper.getUrlWithParams("https://api.babyphotos.example/api/v1/discount_coupons/get", params);
            String json = ServerRequest.GET(url);

            Gson gson = Globals.getGsonInstance();

            DiscountCouponsResult result = gson.fromJson(json, DiscountCouponsResult.class);

            return result != null ? result.getDiscount_coupons() : new ArrayList<DiscountCoupon>();

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<DiscountCoupon>();
    }
}
