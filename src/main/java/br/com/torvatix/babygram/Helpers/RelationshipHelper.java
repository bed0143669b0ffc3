/*
 * Finds the relationships waiting on the current user: those where the current mother is the
 * invitee and the status is still Inactive. The two public methods differ only in which DbManager
 * fetch they call, and both pass the fetched list to the same private filter.
 */
package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.DbManager;
import br.com.torvatix.babygram.Enums.RelationshipStatusEnum;
import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.Model.Relationship;

import java.util.ArrayList;

public class RelationshipHelper
{
    public RelationshipHelper() {}

    public static ArrayList<Relationship> getPendingRelationships()
    {
        ArrayList<Relationship> relationships = DbManager.getRelationships(1, Integer.MAX_VALUE);
        return getPendingRelationships(relationships);
    }

    public static ArrayList<Relationship> getPendingRelationshipsAsync()
    {
        ArrayList<Relationship> relationships = DbManager.getRelationshipsAsync(1, Integer.MAX_VALUE);
        return getPendingRelationships(relationships);
    }

    private static ArrayList<Relationship> getPendingRelationships(ArrayList<Relationship> relationships)
    {
        // Loads the current user info before getCurrentUserInfo reads it, so the mother id
        // compared below comes from that load.
        Globals.loadCurrentUserInfo();
        CurrentUserInfo currentUserInfo = Globals.getCurrentUserInfo();

        ArrayList<Relationship> pendingRelationships = new ArrayList<>();

        // A null or empty list gives an empty result, never null.
        if (relationships != null && relationships.size() > 0)
        {
            for (Relationship relationship : relationships)
            {
                if (relationship.getInvitee_id() == currentUserInfo.getMotherId() &&
                        relationship.getStatus() == RelationshipStatusEnum.Inactive.getTypeValue())
                {
                    pendingRelationships.add(relationship);
                }
            }
        }

        return pendingRelationships;
    }
}
