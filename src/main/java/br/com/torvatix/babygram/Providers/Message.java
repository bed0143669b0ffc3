package br.com.torvatix.babygram.Providers;

/**
 * A message of MessageProvider: a headline (empty for the kid selector's messages) and its text.
 */
public class Message
{
   private String headline;
   private String text;

   public Message(String headline, String text)
   {
      this.headline = headline;
      this.text = text;
   }
}
