package br.com.torvatix.babygram.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its EditTextImeBackListener when the back key closes the soft keyboard,
 * which an EditText does not report otherwise.
 */
public class EditTextBackEvent extends EditText
{
   private EditTextImeBackListener mOnImeBack;

   public EditTextBackEvent(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   @Override
   public boolean onKeyPreIme(int keyCode, KeyEvent event)
   {
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null)
      {
         mOnImeBack.onImeBack(this, getText().toString());
      }
      return super.onKeyPreIme(keyCode, event);
   }

   public void setOnEditTextImeBackListener(EditTextImeBackListener listener)
   {
      mOnImeBack = listener;
   }
}
