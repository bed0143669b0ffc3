/*
 * Wraps a list of Mother; the getter returns the list itself, null if never filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Mother;

import java.util.ArrayList;

public class MothersResult {

    private ArrayList<Mother> mothers;

    public ArrayList<Mother> getMothers() {
        return mothers;
    }
}
