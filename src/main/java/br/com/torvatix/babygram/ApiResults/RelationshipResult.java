/*
 * Carries one Relationship together with a success flag; the flag is false and the relationship
 * null until the answer fills them.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Relationship;

public class RelationshipResult {

    private Relationship relationship;
    private boolean success;

    public Relationship getRelationship() {
        return relationship;
    }

    public boolean isSuccess() {
        return success;
    }
}
