/*
 * Built once through the public constructor and read only through getters, since no setters exist.
 * Parcelable lets a message be handed between Android components. writeToParcel and the private
 * Parcel constructor copy the four strings in one fixed order, and both must keep it.
 */
package br.com.torvatix.babygram.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message the push service sends to show inside the app. expiry_date is yyyy-MM-dd (empty: it never expires).
 */
public class InAppMessage implements Parcelable
{
   private String title;
   private String message;
   private String expiry_date;
   private String image_url;

   public InAppMessage(String title, String message, String expiry_date, String image_url)
   {
      this.title = title;
      this.message = message;
      this.expiry_date = expiry_date;
      this.image_url = image_url;
   }

   public String getTitle()
   {
      return title;
   }

   public String getMessage()
   {
      return message;
   }

   public String getExpiry_date()
   {
      return expiry_date;
   }

   public String getImage_url()
   {
      return image_url;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(this.title);
      out.writeString(this.message);
      out.writeString(this.expiry_date);
      out.writeString(this.image_url);
   }

   public static final Creator<InAppMessage> CREATOR = new Creator<InAppMessage>() {
      public InAppMessage createFromParcel(Parcel in) {
         return new InAppMessage(in);
      }

      public InAppMessage[] newArray(int size) {
         return new InAppMessage[size];
      }
   };

   /**
    * Reads title, message, expiry_date and image_url in the order writeToParcel wrote them;
    * swapping two reads would silently swap those values.
    */
   private InAppMessage(Parcel in) {
      this.title = in.readString();
      this.message = in.readString();
      this.expiry_date = in.readString();
      this.image_url = in.readString();
   }
}
