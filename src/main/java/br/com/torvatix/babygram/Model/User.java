package br.com.torvatix.babygram.Model;

/**
 * access_token is the Facebook token of a Facebook account (empty for an email account); avatar is only sent
 * when it is set (DbManager.saveUser removes it otherwise).
 */
public class User
{
   private int id;
   private String name;
   private String email;
   private String password;
   private String avatar;
   private String authentication_token;
   private String access_token;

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

   public String getEmail()
   {
      return email;
   }

   public void setEmail(String email)
   {
      this.email = email;
   }

   public String getPassword()
   {
      return password;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public String getAvatar()
   {
      return avatar;
   }

   public void setAvatar(String avatar)
   {
      this.avatar = avatar;
   }

   public String getAuthentication_token()
   {
      return authentication_token;
   }

   public String getAccess_token()
   {
      return access_token;
   }
}
