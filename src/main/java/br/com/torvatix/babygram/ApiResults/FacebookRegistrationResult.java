package br.com.torvatix.babygram.ApiResults;

/**
 * Answer to the Facebook sign-in that created a new account.
 */
public class FacebookRegistrationResult {

    private Facebook facebook;

    public Facebook getFacebook() {
        return facebook;
    }

    public static class Facebook {

        private String auth_token;

        public String getAuth_token() {
            return auth_token;
        }
    }
}
