/*
 * A discount coupon. Its id and code have setters, while discount_type, discount_value and
 * expiration_date have only getters, so nothing in this class can change them.
 */
package br.com.torvatix.babygram.Model;

/**
 * discount_type follows DiscountTypeEnum; discount_value is a decimal string such as "10.00"; expiration_date is
 * yyyy-MM-dd.
 */
public class DiscountCoupon
{
   private int id;
   private String code;
   private int discount_type;
   /**
    * Held as a string, so any arithmetic first needs it parsed into a number, e.g. "10.00" into
    * ten.
    */
   private String discount_value;
   private String expiration_date;

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public String getCode()
   {
      return code;
   }

   public void setCode(String code)
   {
      this.code = code;
   }

   public int getDiscount_type()
   {
      return discount_type;
   }

   public String getDiscount_value()
   {
      return discount_value;
   }

   public String getExpiration_date()
   {
      return expiration_date;
   }
}
