/*
 * Supplies two fixed lists of Message objects and can pick one entry of the second list at random.
 * The first list holds headline and body pairs for a timeline, and the second holds empty
 * headlines with longer body texts for kid selection. Each list is built on its first request and
 * then kept in a static field. Every later call therefore returns the same list object, and a
 * change one caller makes to it is seen by all others.
 */
package br.com.torvatix.babygram.Providers;

import br.com.torvatix.babygram.Helpers.RandomNumberHelper;

import java.util.ArrayList;

public class MessageProvider
{
   /**
    * Both fields start as null and stay null until their getter first runs. Other code should read
    * them only through the getters.
    */
   private static ArrayList<Message> timelineMessages;
   private static ArrayList<Message> kidSelectorMessages;

   /**
    * The first call fills the list with six entries. Later calls skip the block and return the
    * cached list.
    */
   public static ArrayList<Message> getTimelineMessages()
   {
      if (timelineMessages == null)
      {
         timelineMessages = new ArrayList<Message>();
         timelineMessages.add(new Message(
               "HEADLINE 01",
               "Mensagem sobre o bebê 01"));
         timelineMessages.add(new Message(
               "HEADLINE 02",
               "Mensagem sobre o bebê 02"));
         timelineMessages.add(new Message(
               "HEADLINE 03",
               "Mensagem sobre o bebê 03"));
         timelineMessages.add(new Message(
               "HEADLINE 04",
               "Mensagem sobre o bebê 04"));
         timelineMessages.add(new Message(
               "HEADLINE 05",
               "Mensagem sobre o bebê 05"));
         timelineMessages.add(new Message(
               "HEADLINE 06",
               "Mensagem sobre o bebê 06"));
      }
      return timelineMessages;
   }

   public static ArrayList<Message> getKidSelectorMessages()
   {
      // The same lazy build as the timeline list. Here each headline is an empty string, and only
      // the numbered body text differs between entries.
      if (kidSelectorMessages == null)
      {
         kidSelectorMessages = new ArrayList<Message>();
         kidSelectorMessages.add(new Message(
               "",
               "Mensagem com tamanho maior para exibição na seleção de bebês 01"));
         kidSelectorMessages.add(new Message(
               "",
               "Mensagem com tamanho maior para exibição na seleção de bebês 02"));
         kidSelectorMessages.add(new Message(
               "",
               "Mensagem com tamanho maior para exibição na seleção de bebês 03"));
         kidSelectorMessages.add(new Message(
               "",
               "Mensagem com tamanho maior para exibição na seleção de bebês 04"));
         kidSelectorMessages.add(new Message(
               "",
               "Mensagem com tamanho maior para exibição na seleção de bebês 05"));
         kidSelectorMessages.add(new Message(
               "",
               "Mensagem com tamanho maior para exibição na seleção de bebês 06"));
      }
      return kidSelectorMessages;
   }

   public static Message getRandomKidSelectorMessage()
   {
      ArrayList<Message> messages = getKidSelectorMessages();
      // An empty list yields null instead of a pick, so callers must handle null. With the six
      // built-in entries, this branch is reached only if some caller has emptied the shared list.
      if (messages.size() == 0) return null;

      // get below accepts only indices from 0 to size minus 1, which is 0 through 5 with the six
      // built-in messages. The bounds passed to the helper are 0 and the list size.
      int randomNumber = RandomNumberHelper.getRandomNumberByRange(0, messages.size());

      return messages.get(randomNumber);
   }
}
