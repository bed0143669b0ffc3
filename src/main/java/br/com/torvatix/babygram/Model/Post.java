/*
 * A photo post tied to a category and sub-category, a mother, one or more kids, a moment date, a
 * photo and its upload, plus the photo's size in meta. Besides its accessors it implements
 * Parcelable so it can travel in Intents and Bundles. writeToParcel writes all eleven fields in
 * declaration order, and the private Parcel constructor, reached through CREATOR, reads them back
 * in exactly that order.
 */
package br.com.torvatix.babygram.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gson reads and writes a Post through Helpers.PostTypeAdapter, which names every key: a field added here must
 * be added there too. kid_id holds the kids' ids as strings ("3,7" on the wire); created_at is
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ and moment_date yyyy-MM-dd.
 */
public class Post implements Parcelable
{
   private int id;
   private int category_id;
   private int sub_category_id;
   private String description;
   private int mother_id;
   private String[] kid_id;
   private String created_at;
   private String moment_date;
   private String photo;
   private int upload_id;
   /**
    * May be null: writeParcelable and readParcelable carry a null Meta through as null.
    */
   private Meta meta;

   public Post()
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

   public int getCategory_id()
   {
      return category_id;
   }

   public void setCategory_id(int category_id)
   {
      this.category_id = category_id;
   }

   public int getSub_category_id()
   {
      return sub_category_id;
   }

   public void setSub_category_id(int sub_category_id)
   {
      this.sub_category_id = sub_category_id;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public int getMother_id()
   {
      return mother_id;
   }

   public void setMother_id(int mother_id)
   {
      this.mother_id = mother_id;
   }

   public String[] getKid_id()
   {
      return kid_id;
   }

   public void setKid_id(String[] kid_id)
   {
      this.kid_id = kid_id;
   }

   public String getCreated_at()
   {
      return created_at;
   }

   public void setCreated_at(String created_at)
   {
      this.created_at = created_at;
   }

   public String getMoment_date()
   {
      return moment_date;
   }

   public void setMoment_date(String moment_date)
   {
      this.moment_date = moment_date;
   }

   public String getPhoto()
   {
      return photo;
   }

   public void setPhoto(String photo)
   {
      this.photo = photo;
   }

   public int getUpload_id()
   {
      return upload_id;
   }

   public void setUpload_id(int upload_id)
   {
      this.upload_id = upload_id;
   }

   public Meta getMeta()
   {
      return meta;
   }

   public void setMeta(Meta meta)
   {
      this.meta = meta;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // Parcel values have no keys, so this order must match the reads in the private constructor
      // line for line. One swapped or missing write shifts every later value.
      out.writeInt(this.id);
      out.writeInt(this.category_id);
      out.writeInt(this.sub_category_id);
      out.writeString(this.description);
      out.writeInt(this.mother_id);
      // A null array is written as length -1, and createStringArray reads it back as null.
      out.writeStringArray(this.kid_id);
      out.writeString(this.created_at);
      out.writeString(this.moment_date);
      out.writeString(this.photo);
      out.writeInt(this.upload_id);
      // Writes Meta's class name ahead of its fields, so the reader can locate Meta.CREATOR.
      out.writeParcelable(this.meta, flags);
   }

   public static final Creator<Post> CREATOR = new Creator<Post>() {
      public Post createFromParcel(Parcel in) {
         return new Post(in);
      }

      public Post[] newArray(int size) {
         return new Post[size];
      }
   };

   /**
    * Reads in the same order writeToParcel writes; change both together.
    */
   private Post(Parcel in) {
      this.id = in.readInt();
      this.category_id = in.readInt();
      this.sub_category_id = in.readInt();
      this.description = in.readString();
      this.mother_id = in.readInt();
      this.kid_id = in.createStringArray();
      this.created_at = in.readString();
      this.moment_date = in.readString();
      this.photo = in.readString();
      this.upload_id = in.readInt();
      // Meta's class loader is passed so the class named in the parcel can be loaded.
      this.meta = in.readParcelable(Meta.class.getClassLoader());
   }
}
