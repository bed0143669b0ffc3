/*
 * A kid profile holding its own id and its mother's id, a name, gender, birth data, a flag for
 * whether the kid was born, a terms flag, and two image strings, photo and avatar. Every field is
 * a plain mutable value with no checks, so callers must keep the formats given in the class
 * comment.
 */
package br.com.torvatix.babygram.Model;

/**
 * birthdate is yyyy-MM-dd; gestation_week is a number kept as a string; photo is only sent when it is set
 * (DbManager.saveKid removes it otherwise).
 */
public class Kid
{
   private int id;
   private int mother_id;
   private String name;
   private String gender;
   private String birthdate;
   /**
    * Being a String, it can be null or "" as well as a number, so callers must tell those cases
    * apart before reading a week from it.
    */
   private String gestation_week;
   /**
    * A plain boolean starts false, so a Kid built without setWas_born reads as not yet born.
    */
   private boolean was_born;
   /**
    * Also false until setTerms(true) is called.
    */
   private boolean terms;
   private String photo;
   private String avatar;

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public int getMother_id()
   {
      return mother_id;
   }

   public void setMother_id(int mother_id)
   {
      this.mother_id = mother_id;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getGender()
   {
      return gender;
   }

   public void setGender(String gender)
   {
      this.gender = gender;
   }

   public String getBirthdate()
   {
      return birthdate;
   }

   public void setBirthdate(String birthdate)
   {
      this.birthdate = birthdate;
   }

   public String getGestation_week()
   {
      return gestation_week;
   }

   public void setGestation_week(String gestation_week)
   {
      this.gestation_week = gestation_week;
   }

   public boolean getWas_born()
   {
      return was_born;
   }

   public void setWas_born(boolean was_born)
   {
      this.was_born = was_born;
   }

   public boolean isTerms()
   {
      return terms;
   }

   public void setTerms(boolean terms)
   {
      this.terms = terms;
   }

   public String getPhoto()
   {
      return photo;
   }

   public void setPhoto(String photo)
   {
      this.photo = photo;
   }

   public String getAvatar()
   {
      return avatar;
   }

   public void setAvatar(String avatar)
   {
      this.avatar = avatar;
   }
}
