/*
 * Holds an auth_token nested in a session object; read it through getSession(), checking that for
 * null first.
 */
package br.com.torvatix.babygram.ApiResults;

public class SignInResult {

    private Session session;

    public Session getSession() {
        return session;
    }

    public static class Session {

        private String auth_token;

        public String getAuth_token() {
            return auth_token;
        }
    }
}
