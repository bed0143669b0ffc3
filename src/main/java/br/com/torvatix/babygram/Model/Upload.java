package br.com.torvatix.babygram.Model;

/**
 * An uploaded photo; the post that shows it refers to it by upload_id.
 */
public class Upload
{
   private int id;
   private String photo;

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public String getPhoto()
   {
      return photo;
   }

   public void setPhoto(String photo)
   {
      this.photo = photo;
   }
}
