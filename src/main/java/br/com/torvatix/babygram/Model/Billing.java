/*
 * A billing option with a type number, an active flag, a description and a code, all filled
 * through setters. Only description and code can be read back, through their getters.
 */
package br.com.torvatix.babygram.Model;

public class Billing
{
   private int billing_type;
   private boolean active;
   private String description;
   private String code;

   public void setBilling_type(int billing_type)
   {
      this.billing_type = billing_type;
   }

   public void setActive(boolean active)
   {
      this.active = active;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public String getCode()
   {
      return code;
   }

   public void setCode(String code)
   {
      this.code = code;
   }
}
