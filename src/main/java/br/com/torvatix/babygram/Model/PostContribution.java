/*
 * Holds one contribution record that links a relationship id to a post id, with rejected and
 * reviewed flags, and lets Android pass it between components inside a Parcel. A Parcel stores
 * values without names, so writeToParcel and the private Parcel constructor must handle the five
 * fields in the same order and with the same types.
 */
package br.com.torvatix.babygram.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PostContribution implements Parcelable
{
   private int id;
   private int relationship_id;
   private int post_id;
   private boolean rejected;
   private boolean reviewed;

   /**
    * A public no-argument constructor lets callers create an empty instance and fill it through
    * the setters. The Parcel constructor below is private and is reached only through CREATOR.
    */
   public PostContribution()
   {
      // Construtor sem argumentos
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public int getRelationship_id()
   {
      return relationship_id;
   }

   public void setRelationship_id(int relationship_id)
   {
      this.relationship_id = relationship_id;
   }

   public int getPost_id()
   {
      return post_id;
   }

   public void setPost_id(int post_id)
   {
      this.post_id = post_id;
   }

   public boolean isRejected()
   {
      return rejected;
   }

   public void setRejected(boolean rejected)
   {
      this.rejected = rejected;
   }

   public boolean isReviewed()
   {
      return reviewed;
   }

   public void setReviewed(boolean reviewed)
   {
      this.reviewed = reviewed;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeInt(this.id);
      out.writeInt(this.relationship_id);
      out.writeInt(this.post_id);
      // Each boolean is written as one byte, 1 for true and 0 for false. The reader maps any
      // non-zero byte back to true.
      out.writeByte((byte) (this.rejected ? 1 : 0));
      out.writeByte((byte) (this.reviewed ? 1 : 0));
   }

   /**
    * Android reads this static CREATOR field to rebuild single instances and arrays of them from a
    * Parcel.
    */
   public static final Parcelable.Creator<PostContribution> CREATOR = new Parcelable.Creator<PostContribution>() {
      public PostContribution createFromParcel(Parcel in) {
         return new PostContribution(in);
      }

      public PostContribution[] newArray(int size) {
         return new PostContribution[size];
      }
   };

   /**
    * Reads in exactly the order writeToParcel writes: id, relationship_id, post_id, rejected,
    * reviewed. Moving one read or write shifts every later value, so the fields come back wrong
    * instead of raising an error.
    */
   private PostContribution(Parcel in) {
      this.id = in.readInt();
      this.relationship_id = in.readInt();
      this.post_id = in.readInt();
      this.rejected = in.readByte() != 0;
      this.reviewed = in.readByte() != 0;
   }
}
