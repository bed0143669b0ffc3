package br.com.torvatix.babygram.ApiParameters;

/**
 * The sign-in body: {"user": {"email": ..., "password": ...}}.
 */
public class SignIn {

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
