/*
 * Holds a pair of Relationship objects, one for the invitee side and one for the invited side, and
 * lets the pair be passed between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the two fields in the same order, invitee first.
 */
package br.com.torvatix.babygram.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.torvatix.babygram.Model.Relationship;

public class RelationshipRow implements Parcelable
{
    private Relationship inviteeRelationship;
    private Relationship invitedRelationship;

    public Relationship getInviteeRelationship()
    {
        return inviteeRelationship;
    }

    public void setInviteeRelationship(Relationship inviteeRelationship)
    {
        this.inviteeRelationship = inviteeRelationship;
    }

    public Relationship getInvitedRelationship()
    {
        return invitedRelationship;
    }

    public void setInvitedRelationship(Relationship invitedRelationship)
    {
        this.invitedRelationship = invitedRelationship;
    }

    public RelationshipRow()
    {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // A null field is written as a new empty Relationship, so after a trip through a Parcel
        // the row holds empty Relationship objects instead of nulls.
        out.writeParcelable(inviteeRelationship != null ? inviteeRelationship : new Relationship(), flags);
        out.writeParcelable(invitedRelationship != null ? invitedRelationship : new Relationship(), flags);
    }

    public static final Parcelable.Creator<RelationshipRow> CREATOR = new Parcelable.Creator<RelationshipRow>()
    {
        public RelationshipRow createFromParcel(Parcel in)
        {
            return new RelationshipRow(in);
        }

        public RelationshipRow[] newArray(int size)
        {
            return new RelationshipRow[size];
        }
    };

    private RelationshipRow(Parcel in)
    {
        // Reads in the order writeToParcel wrote. The Relationship class loader lets the parcel
        // rebuild that type.
        inviteeRelationship = in.readParcelable(Relationship.class.getClassLoader());
        invitedRelationship = in.readParcelable(Relationship.class.getClassLoader());
    }
}
