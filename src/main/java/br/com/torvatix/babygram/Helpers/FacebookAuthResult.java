package br.com.torvatix.babygram.Helpers;

/**
 * Holds the result of a Facebook login: both tokens and two flags. isAuthenticated stays false
 * until it is set, since neither constructor sets it.
 */
public class FacebookAuthResult {

    /**
     * Facebook access token retrieved by successful authentication calls
     * to Facebook.
     */
    private String facebookAccessToken;

    /**
     * Babygram access token retrieved by successful authentication calls
     * to Babygram server.
     */
    private String authenticationToken;

    /**
     * Flag to identify if a user that just logged in with a Facebook account
     * is new to Babygram.
     */
    private boolean isNewUser;

    /**
     * Flag that indicates that the authentication succeeded.
     */
    private boolean isAuthenticated;

    public FacebookAuthResult() {}

    /**
     * authenticationToken stays null here until it is set after the Babygram server call.
     */
    public FacebookAuthResult(String facebookAccessToken, boolean isNewUser) {
        this.facebookAccessToken = facebookAccessToken;
        this.isNewUser = isNewUser;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

}
