/*
 * Wraps a list of Model.User; the getter returns the list itself, not a copy.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.User;

import java.util.ArrayList;

public class UsersResult {

    private ArrayList<User> users;

    public ArrayList<User> getUsers() {
        return users;
    }
}
