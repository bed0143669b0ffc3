/*
 * Holds one email string for a request body; null until it is set.
 */
package br.com.torvatix.babygram.ApiParameters;

public class ResetPassword {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
