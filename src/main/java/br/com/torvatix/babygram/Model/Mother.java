/*
 * A mother's account data: id, name, CPF, avatar and payment gateway customer id, each a plain
 * mutable field.
 */
package br.com.torvatix.babygram.Model;

/**
 * cpf is kept numeric; iugu_id is the payment gateway customer id.
 */
public class Mother
{
   private int id;
   private String name;
   /**
    * Held as a String, so leading zeros of the number survive, which an int would drop.
    */
   private String cpf;
   private String avatar;
   private String iugu_id;

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getCpf()
   {
      return cpf;
   }

   public void setCpf(String cpf)
   {
      this.cpf = cpf;
   }

   public String getAvatar()
   {
      return avatar;
   }

   public void setAvatar(String avatar)
   {
      this.avatar = avatar;
   }

   public String getIugu_id()
   {
      return iugu_id;
   }

   public void setIugu_id(String iugu_id)
   {
      this.iugu_id = iugu_id;
   }
}
