/*
 * A photo print order holding the address and coupon it uses, its status, its size, the posts and
 * photo links it prints with one Meta per link, and its photo, shipping and total amounts. Size,
 * post ids, links and amounts have only getters here. As a Parcelable, writeToParcel and the
 * private Parcel constructor handle the twelve fields in one shared order, arrays and the Meta
 * list included.
 */
package br.com.torvatix.babygram.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * status follows OrderStatusEnum. meta holds one entry per photos_links entry, by position.
 */
public class PrintOrder implements Parcelable
{
   private int id;
   private int address_id;
   /**
    * An int that stays 0 when never set.
    */
   private int discount_coupon_id;
   private int status;
   private int order_size;
   private int[] posts_ids;
   private String[] photos_links;
   private ArrayList<Meta> meta;
   /**
    * The amounts are doubles, so a sum such as 0.1 + 0.2 can come out as 0.30000000000000004.
    */
   private double photo_amount;
   private double shipping_amount;
   private double total_amount;
   private String created_at;

   public PrintOrder()
   {
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public int getAddress_id()
   {
      return address_id;
   }

   public void setAddress_id(int address_id)
   {
      this.address_id = address_id;
   }

   public int getDiscount_coupon_id()
   {
      return discount_coupon_id;
   }

   public void setDiscount_coupon_id(int discount_coupon_id)
   {
      this.discount_coupon_id = discount_coupon_id;
   }

   public int getStatus()
   {
      return status;
   }

   public void setStatus(int status)
   {
      this.status = status;
   }

   public int getOrder_size()
   {
      return order_size;
   }

   public int[] getPosts_ids()
   {
      return posts_ids;
   }

   public String[] getPhotos_links()
   {
      return photos_links;
   }

   public ArrayList<Meta> getMeta()
   {
      return meta;
   }

   public void setMeta(ArrayList<Meta> meta)
   {
      this.meta = meta;
   }

   public double getPhoto_amount()
   {
      return photo_amount;
   }

   public double getShipping_amount()
   {
      return shipping_amount;
   }

   public double getTotal_amount()
   {
      return total_amount;
   }

   public String getCreated_at()
   {
      return created_at;
   }

   public void setCreated_at(String created_at)
   {
      this.created_at = created_at;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // Parcel is positional: every write here must line up with the read at the same place in the
      // private constructor.
      out.writeInt(this.id);
      out.writeInt(this.address_id);
      out.writeInt(this.discount_coupon_id);
      out.writeInt(this.status);
      out.writeInt(this.order_size);
      out.writeIntArray(this.posts_ids);
      out.writeStringArray(this.photos_links);
      // writeTypedList stores only each Meta's own fields, not its class name, so the reader has
      // to name Meta.CREATOR. A null list is written as -1.
      out.writeTypedList(this.meta);
      out.writeDouble(this.photo_amount);
      out.writeDouble(this.shipping_amount);
      out.writeDouble(this.total_amount);
      out.writeString(this.created_at);
   }

   public static final Creator<PrintOrder> CREATOR = new Creator<PrintOrder>() {
      public PrintOrder createFromParcel(Parcel in) {
         return new PrintOrder(in);
      }

      public PrintOrder[] newArray(int size) {
         return new PrintOrder[size];
      }
   };

   private PrintOrder(Parcel in) {
      this.id = in.readInt();
      this.address_id = in.readInt();
      this.discount_coupon_id = in.readInt();
      this.status = in.readInt();
      this.order_size = in.readInt();
      // Both create calls return null when a null array was written.
      this.posts_ids = in.createIntArray();
      this.photos_links = in.createStringArray();
      // Must use Meta.CREATOR to match writeTypedList, which wrote no class names; a written null
      // list comes back as null.
      this.meta = in.createTypedArrayList(Meta.CREATOR);
      this.photo_amount = in.readDouble();
      this.shipping_amount = in.readDouble();
      this.total_amount = in.readDouble();
      this.created_at = in.readString();
   }
}
