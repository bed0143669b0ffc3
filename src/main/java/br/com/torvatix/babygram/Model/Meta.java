/*
 * Width and height of a photo, passed between Android components as a Parcelable. writeToParcel
 * writes width and then height, and the private Parcel constructor reads them back in the same
 * order. The two must stay matched or the values swap.
 */
package br.com.torvatix.babygram.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size of a photo in pixels; 0 when unknown.
 */
public class Meta implements Parcelable
{
   private int width;
   private int height;

   public Meta()
   {
   }

   public int getWidth()
   {
      return width;
   }

   public void setWidth(int width)
   {
      this.width = width;
   }

   public int getHeight()
   {
      return height;
   }

   public void setHeight(int height)
   {
      this.height = height;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeInt(this.width);
      out.writeInt(this.height);
   }

   /**
    * Android finds this static field by name to rebuild a Meta, alone or as an array.
    */
   public static final Creator<Meta> CREATOR = new Creator<Meta>() {
      public Meta createFromParcel(Parcel in) {
         return new Meta(in);
      }

      public Meta[] newArray(int size) {
         return new Meta[size];
      }
   };

   private Meta(Parcel in) {
      this.width = in.readInt();
      this.height = in.readInt();
   }
}
