/*
 * Holds one postal address and passes it between components as a Parcelable: writeToParcel and the
 * private Parcel constructor copy every field, including the server-only type name, in one fixed
 * order. Plain setters fill the other fields.
 */
package br.com.torvatix.babygram.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * address_type_name comes from the server and is not sent back (DbManager.saveAddress removes it).
 */
public class Address implements Parcelable
{
   private int id;
   private int address_type;
   /**
    * Has no setter, so it is only filled from a Parcel or by whatever fills the fields directly.
    */
   private String address_type_name;
   private String name;
   private String street;
   private int number;
   private String complement;
   private String neighborhood;
   private String city;
   private String state;
   /**
    * Kept as text, so leading zeros survive, unlike the int house number.
    */
   private String zip_code;

   /**
    * Leaves ints at 0 and strings at null until the setters run.
    */
   public Address()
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

   public void setAddress_type(int address_type)
   {
      this.address_type = address_type;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getStreet()
   {
      return street;
   }

   public void setStreet(String street)
   {
      this.street = street;
   }

   public int getNumber()
   {
      return number;
   }

   public void setNumber(int number)
   {
      this.number = number;
   }

   public String getComplement()
   {
      return complement;
   }

   public void setComplement(String complement)
   {
      this.complement = complement;
   }

   public String getNeighborhood()
   {
      return neighborhood;
   }

   public void setNeighborhood(String neighborhood)
   {
      this.neighborhood = neighborhood;
   }

   public String getCity()
   {
      return city;
   }

   public void setCity(String city)
   {
      this.city = city;
   }

   public String getState()
   {
      return state;
   }

   public void setState(String state)
   {
      this.state = state;
   }

   public String getZip_code()
   {
      return zip_code;
   }

   public void setZip_code(String zip_code)
   {
      this.zip_code = zip_code;
   }

   /**
    * Zero: the parcel carries no file descriptors.
    */
   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeInt(this.id);
      out.writeInt(this.address_type);
      out.writeString(this.address_type_name);
      out.writeString(this.name);
      out.writeString(this.street);
      out.writeInt(this.number);
      out.writeString(this.complement);
      out.writeString(this.neighborhood);
      out.writeString(this.city);
      out.writeString(this.state);
      out.writeString(this.zip_code);
   }

   /**
    * Android looks up this static field by the name CREATOR to rebuild an Address from a Parcel.
    */
   public static final Creator<Address> CREATOR = new Creator<Address>() {
      public Address createFromParcel(Parcel in) {
         return new Address(in);
      }

      public Address[] newArray(int size) {
         return new Address[size];
      }
   };

   /**
    * Reads in the same order writeToParcel wrote; a null string written there comes back as null
    * here.
    */
   private Address(Parcel in) {
      this.id = in.readInt();
      this.address_type = in.readInt();
      this.address_type_name = in.readString();
      this.name = in.readString();
      this.street = in.readString();
      this.number = in.readInt();
      this.complement = in.readString();
      this.neighborhood = in.readString();
      this.city = in.readString();
      this.state = in.readString();
      this.zip_code = in.readString();
   }
}
