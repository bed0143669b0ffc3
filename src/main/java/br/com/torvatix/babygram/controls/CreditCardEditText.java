package br.com.torvatix.babygram.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.EditText;

import br.com.torvatix.babygram.Enums.CreditCardEnum;
import br.com.torvatix.babygram.Helpers.CreditCardHelper;

import java.util.regex.Pattern;

/**
 * The card number field: as the number is typed it finds the card brand by CreditCardHelper's
 * prefix patterns.
 */
public class CreditCardEditText extends EditText
{
   /**
    * Elo's prefixes (4011, 4576, 438935, 451416) also fit the wider Visa pattern, so Elo is tried
    * first.
    */
   private static final CreditCardEnum[] BRANDS = {
         CreditCardEnum.Elo,
         CreditCardEnum.Visa,
         CreditCardEnum.Mastercard,
         CreditCardEnum.Amex,
         CreditCardEnum.Diners
   };

   private final SparseArray<Pattern> mPatterns = new CreditCardHelper().getCreditCardPatterns();
   private CreditCardEnum mCurrentCreditCard;

   public CreditCardEditText(Context context, AttributeSet attrs)
   {
      super(context, attrs);

      addTextChangedListener(new TextWatcher()
      {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after)
         {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count)
         {
         }

         @Override
         public void afterTextChanged(Editable s)
         {
            updateCurrentCreditCard(s.toString());
         }
      });
      updateCurrentCreditCard(getText().toString());
   }

   /**
    * The brand of the number typed so far, Undefined while no brand's pattern matches.
    */
   public CreditCardEnum getCurrentCreditCard()
   {
      return mCurrentCreditCard;
   }

   private void updateCurrentCreditCard(String number)
   {
      mCurrentCreditCard = CreditCardEnum.Undefined;
      for (CreditCardEnum brand : BRANDS)
      {
         if (mPatterns.get(brand.getTypeValue()).matcher(number).find())
         {
            mCurrentCreditCard = brand;
            break;
         }
      }
   }
}
