package br.com.torvatix.babygram.Model;

/**
 * One price tier: value (a decimal string such as "8.00") applies from min_size photos on. shipping tells a
 * shipping price from a photo price.
 */
public class Price
{
   private int min_size;
   private String value;
   private boolean shipping;

   public int getMin_size()
   {
      return min_size;
   }

   public String getValue()
   {
      return value;
   }

   public void setValue(String value)
   {
      this.value = value;
   }

   public boolean isShipping()
   {
      return shipping;
   }
}
