/*
 * A sub-category: its own id, the id of its parent category, and a display name.
 */
package br.com.torvatix.babygram.Model;

public class SubCategory
{
   private int id;
   /**
    * Refers to the parent only by number; no Category object is held or checked.
    */
   private int category_id;
   private String name;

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

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }
}
