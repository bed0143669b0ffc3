/*
 * Holds an auth_token nested in a registration object; callers reach it through getRegistration(),
 * which must be checked for null before getAuth_token is called.
 */
package br.com.torvatix.babygram.ApiResults;

public class RegistrationResult {

    private Registration registration;

    public Registration getRegistration() {
        return registration;
    }

    public static class Registration {

        private String auth_token;

        public String getAuth_token() {
            return auth_token;
        }
    }
}
