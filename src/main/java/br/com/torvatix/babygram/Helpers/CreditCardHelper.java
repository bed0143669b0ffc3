/*
 * Validates payment-card input (number, CVV, holder name, expiry) and maps card types to brand
 * icons and transaction response codes to user messages. Brand number patterns are built once in
 * init(), called from the constructor, and kept in one SparseArray keyed by each card type's
 * getTypeValue(). isNumberValid reads that array, so it works only on a constructed instance. The
 * icon and response-code lookups are static and do not depend on the patterns.
 */
package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;
import android.util.SparseArray;

import br.com.torvatix.babygram.Enums.CreditCardEnum;
import br.com.torvatix.babygram.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardHelper {

    public CreditCardHelper() {
        init();
    }

    /**
     * Filled once by init() and read by isNumberValid. A card type with no entry here has no
     * pattern, so its numbers never validate.
     */
    private SparseArray<Pattern> mCCPatterns = null;

    /**
     * The null guard makes repeated calls do nothing. On the constructor's call the field is still
     * null, because its initializer runs before the constructor body.
     */
    private void init() {
        if (mCCPatterns == null) {
            mCCPatterns = new SparseArray<Pattern>();

            // Basic pattern for Visa
            mCCPatterns.put(CreditCardEnum.Visa.getTypeValue(),
                    Pattern.compile("^4[0-9]{2,12}(?:[0-9]{3})?$"));
            // Basic pattern for MasterCard
            mCCPatterns.put(CreditCardEnum.Mastercard.getTypeValue(),
                    Pattern.compile("^5[1-5][0-9]{1,14}$"));
            // Basic pattern for American Express
            mCCPatterns.put(CreditCardEnum.Amex.getTypeValue(),
                    Pattern.compile("^3[47][0-9]{1,13}$"));
            // Basic pattern for Diner's Club
            mCCPatterns.put(CreditCardEnum.Diners.getTypeValue(),
                    Pattern.compile("^3(?:0[0-5]|[68][0-9])[0-9]{11}"));
            // Pattern for Elo
            mCCPatterns.put(CreditCardEnum.Elo.getTypeValue(),
                    Pattern.compile("^((((636368)|(438935)|(504175)|(451416)|(636297)|(506699))\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})$"));
        }

    }

    /**
     * Returns the helper's own array, not a copy, so changes a caller makes also change what
     * isNumberValid checks.
     */
    public SparseArray<Pattern> getCreditCardPatterns() {
        return mCCPatterns;
    }

    /**
     * Any value not listed falls to the generic card image. A null creditCard throws at the
     * switch.
     */
    public static int getCreditCardResource(CreditCardEnum creditCard) {

        int resourceId;

        switch (creditCard) {
            case Visa:
                resourceId = R.drawable.visa;
                break;
            case Mastercard:
                resourceId = R.drawable.mastercard;
                break;
            case Amex:
                resourceId = R.drawable.amex;
                break;
            case Diners:
                resourceId = R.drawable.diners;
                break;
            case Elo:
                resourceId = R.drawable.elo;
                break;
            default:
                resourceId = R.drawable.creditcard;

        }

        return resourceId;

    }

    /**
     * Both checks must pass: the brand pattern must find a match in number, then the length must
     * fit the brand. Example: "4111111111111111" matches the Visa pattern (4, then twelve digits,
     * then the optional three) and has 16 characters, so it is valid. The same number with one
     * digit dropped still matches but has 15 characters and fails. A type without a pattern or
     * without a case below gives false, and a null number throws.
     */
    public boolean isNumberValid(CreditCardEnum creditCardType, String number) {

        boolean isValid = false;

        Pattern pattern = mCCPatterns.get(creditCardType.getTypeValue());
        Matcher matcher;

        if (pattern != null) {

            matcher = pattern.matcher(number);

            // find() is used, so a pattern anchored only at the start, such as the Diners one,
            // also matches a longer number; the length cases below then decide.
            if (matcher.find()) {

                switch (creditCardType) {

                    // Visa can be 13 or 16 digits.
                    case Visa:
                        isValid = (number.length() == 13 || number.length() == 16);
                        break;
                    // MasterCard must be 16 digits.
                    case Mastercard:
                        isValid = (number.length() == 16);
                        break;
                    // American Express must be 15 digits.
                    case Amex:
                        isValid = (number.length() == 15);
                        break;
                    // Diner's Club can be 14 or 16 digits.
                    case Diners:
                        isValid = (number.length() == 14 || number.length() == 16);
                        break;
                    // Elo must be 16 digits.
                    case Elo:
                        isValid = (number.length() == 16);
                        break;
                }

            }

        }

        return isValid;

    }

    /**
     * Only the length is checked, as an upper bound: at most 4 characters for Amex and at most 3
     * for the other brands. A type not in the switch returns false, and a null cvv throws.
     */
    public boolean isCvvValid(CreditCardEnum creditCardType, String cvv) {

        boolean isValid = false;

        switch (creditCardType) {

            case Visa:
                isValid = cvv.length() <= 3;
                break;
            case Mastercard:
                isValid = cvv.length() <= 3;
                break;
            case Amex:
                isValid = cvv.length() <= 4;
                break;
            case Diners:
                isValid = cvv.length() <= 3;
                break;
            case Elo:
                isValid = cvv.length() <= 3;
                break;

        }

        return isValid;

    }

    /**
     * TextUtils.isEmpty treats null as empty, so both null and "" fail.
     */
    public boolean isCreditCardNameValid(String creditCardName) {
        return !TextUtils.isEmpty(creditCardName);
    }

    /**
     * expiryMonth is 1-based, like Calendar.MONTH + 1. A past year fails; the month is only
     * compared when expiryYear is the current year. For example, if the current month is 5, then 4
     * fails and 5 passes; for a later year the month is ignored.
     */
    public boolean isCreditCardExpiryDateValid(int expiryMonth, int expiryYear) {

        int month = (Calendar.getInstance().get(Calendar.MONTH)) + 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);

        return (expiryYear > year || (expiryYear == year && expiryMonth >= month));

    }

    /**
     * Builds a new map on each call, from two-character transaction response codes to Portuguese
     * messages for the user. Several codes share one message, and get() on a code not listed
     * returns null.
     */
    public static HashMap<String, String> getTransactionErrorCodeMap() {

        HashMap<String, String> errorMap = new HashMap<>();

        errorMap.put("00", "Transação autorizada");
        errorMap.put("01", "Transação referida pelo emissor");
        errorMap.put("04", "Cartão com restrição");
        errorMap.put("05", "Transação não autorizada");
        errorMap.put("06", "Tente novamente");
        errorMap.put("07", "Cartão com restrição");
        errorMap.put("12", "Transação inválida");
        errorMap.put("13", "Valor inválido");
        errorMap.put("14", "Cartão inválido");
        errorMap.put("15", "Emissor inválido");
        errorMap.put("41", "Cartão com restrição");
        errorMap.put("51", "Saldo insuficiente");
        errorMap.put("54", "Cartão vencido");
        errorMap.put("57", "Transação não permitida");
        errorMap.put("58", "Transação não permitida");
        errorMap.put("62", "Cartão com restrição");
        errorMap.put("63", "Cartão com restrição");
        errorMap.put("76", "Tente novamente");
        errorMap.put("78", "Cartão não foi desbloqueado pelo portador");
        errorMap.put("82", "Transação inválida");
        errorMap.put("91", "Banco indisponível");
        errorMap.put("96", "Tente novamente");
        errorMap.put("AA", "Tente novamente");
        errorMap.put("AC", "Cartão de débito tentando utilizar produto crédito");
        errorMap.put("GA", "Transação referida pela Cielo");
        errorMap.put("N7", "Código de segurança inválido (Visa)");

        return errorMap;

    }

}
