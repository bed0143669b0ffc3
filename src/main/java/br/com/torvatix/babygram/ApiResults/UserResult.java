/*
 * Wraps one Model.User, not the ApiParameters User credentials class.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.User;

public class UserResult {

    private User user;

    public User getUser() {
        return user;
    }
}
