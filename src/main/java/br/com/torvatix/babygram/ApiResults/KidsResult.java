/*
 * Wraps a list of Kid; the getter returns the list itself, not a copy.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Kid;

import java.util.ArrayList;

public class KidsResult {

    private ArrayList<Kid> kids;

    public ArrayList<Kid> getKids() {
        return kids;
    }
}
