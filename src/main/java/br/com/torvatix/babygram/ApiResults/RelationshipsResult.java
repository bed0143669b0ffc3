/*
 * Wraps a list of Relationship; the getter returns the list itself, not a copy, null if never
 * filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Relationship;

import java.util.ArrayList;

public class RelationshipsResult {

    private ArrayList<Relationship> relationships;

    public ArrayList<Relationship> getRelationships() {
        return relationships;
    }
}
