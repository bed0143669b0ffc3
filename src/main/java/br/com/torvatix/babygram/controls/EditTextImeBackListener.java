/*
 * Callback that receives the EditTextBackEvent control and its current text on IME back.
 */
package br.com.torvatix.babygram.controls;

public interface EditTextImeBackListener
{
   public abstract void onImeBack(EditTextBackEvent ctrl, String text);
}
