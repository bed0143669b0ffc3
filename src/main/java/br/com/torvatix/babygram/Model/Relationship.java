/*
 * Carries one relationship between an invited and an invitee user: three numeric ids, the invitee
 * e-mail, numeric status and permission codes, a referral flag, and six text fields for the status
 * name, permission name, invitee and invited names, invited photo and invited title. The class is
 * Parcelable, so writeToParcel and the private Parcel constructor must cover all thirteen fields
 * at the same positions and with the same types. A new field has to be added on both sides in the
 * same slot.
 */
package br.com.torvatix.babygram.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Relationship implements Parcelable
{
   private int id;
   private int invited_id;
   private int invitee_id;
   private String invitee_email;
   private int status;
   private int permission;
   private boolean referral;

   /**
    * These six Strings are parceled after the numeric block and may be null. Parcel.writeString
    * and readString carry a null value through as null.
    */
   private String status_name;
   private String permission_name;
   private String invitee_name;
   private String invited_name;
   private String invited_photo;
   private String invited_title;

   /**
    * A public no-argument constructor creates an empty instance for callers to fill with setters.
    * The Parcel constructor is private and used only by CREATOR.
    */
   public Relationship()
   {
      // Construtor do Parcelavel sem argumentos
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public int getInvited_id()
   {
      return invited_id;
   }

   public void setInvited_id(int invited_id)
   {
      this.invited_id = invited_id;
   }

   public int getInvitee_id()
   {
      return invitee_id;
   }

   public void setInvitee_id(int invitee_id)
   {
      this.invitee_id = invitee_id;
   }

   public String getInvitee_email()
   {
      return invitee_email;
   }

   public void setInvitee_email(String invitee_email)
   {
      this.invitee_email = invitee_email;
   }

   public int getStatus()
   {
      return status;
   }

   public void setStatus(int status)
   {
      this.status = status;
   }

   public int getPermission()
   {
      return permission;
   }

   public void setPermission(int permission)
   {
      this.permission = permission;
   }

   public boolean isReferral()
   {
      return referral;
   }

   public void setReferral(boolean referral)
   {
      this.referral = referral;
   }

   public String getStatus_name()
   {
      return status_name;
   }

   public void setStatus_name(String status_name)
   {
      this.status_name = status_name;
   }

   public String getPermission_name()
   {
      return permission_name;
   }

   public void setPermission_name(String permission_name)
   {
      this.permission_name = permission_name;
   }

   public String getInvitee_name()
   {
      return invitee_name;
   }

   public void setInvitee_name(String invitee_name)
   {
      this.invitee_name = invitee_name;
   }

   public String getInvited_name()
   {
      return invited_name;
   }

   public void setInvited_name(String invited_name)
   {
      this.invited_name = invited_name;
   }

   public String getInvited_photo()
   {
      return invited_photo;
   }

   public void setInvited_photo(String invited_photo)
   {
      this.invited_photo = invited_photo;
   }

   public String getInvited_title()
   {
      return invited_title;
   }

   public void setInvited_title(String invited_title)
   {
      this.invited_title = invited_title;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // Write order is the contract with the Parcel constructor: ids, e-mail, status, permission,
      // the referral byte, then the six strings.
      out.writeInt(this.id);
      out.writeInt(this.invited_id);
      out.writeInt(this.invitee_id);
      out.writeString(this.invitee_email);
      out.writeInt(this.status);
      out.writeInt(this.permission);
      // The referral flag travels as a single byte, 1 or 0, placed between the int fields and the
      // trailing strings.
      out.writeByte((byte) (this.referral ? 1 : 0));
      out.writeString(this.status_name);
      out.writeString(this.permission_name);
      out.writeString(this.invitee_name);
      out.writeString(this.invited_name);
      out.writeString(this.invited_photo);
      out.writeString(this.invited_title);
   }

   /**
    * CREATOR is the static field Android reads to rebuild a Relationship, or an array of them,
    * from a Parcel.
    */
   public static final Creator<Relationship> CREATOR = new Creator<Relationship>() {
      public Relationship createFromParcel(Parcel in) {
         return new Relationship(in);
      }

      public Relationship[] newArray(int size) {
         return new Relationship[size];
      }
   };

   /**
    * Mirrors writeToParcel field by field, and any non-zero referral byte reads back as true. If
    * an int read and a string read get swapped, every field after that point is misread rather
    * than failing at once.
    */
   private Relationship(Parcel in) {
      this.id = in.readInt();
      this.invited_id = in.readInt();
      this.invitee_id = in.readInt();
      this.invitee_email = in.readString();
      this.status = in.readInt();
      this.permission = in.readInt();
      this.referral = in.readByte() != 0;
      this.status_name = in.readString();
      this.permission_name = in.readString();
      this.invitee_name = in.readString();
      this.invited_name = in.readString();
      this.invited_photo = in.readString();
      this.invited_title = in.readString();
   }
}
