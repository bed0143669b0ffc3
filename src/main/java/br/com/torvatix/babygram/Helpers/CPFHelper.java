package br.com.torvatix.babygram.Helpers;

import android.text.TextUtils;

/**
 * CPF, the Brazilian taxpayer number: 11 digits, the last two being check digits, written
 * 000.000.000-00.
 */
public class CPFHelper {

    /**
     * True when the text, formatted or not, holds 11 digits, not all the same, whose check digits
     * are right.
     */
    public static boolean isCPF(String cpf) {
        String digits = getNumericCPF(cpf);
        if (digits == null || digits.length() != 11 || digits.matches("(\\d)\\1{10}")) {
            return false;
        }
        return digits.charAt(9) - '0' == getCheckDigit(digits, 9)
                && digits.charAt(10) - '0' == getCheckDigit(digits, 10);
    }

    /**
     * The check digit at position length: the first length digits weighted from length + 1 down
     * to 2, sum * 10 mod 11, where 10 counts as 0.
     */
    private static int getCheckDigit(String digits, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * (length + 1 - i);
        }
        int digit = (sum * 10) % 11;
        return digit == 10 ? 0 : digit;
    }

    /**
     * Only the digits: "123.456.789-09" gives "12345678909". Null stays null.
     */
    public static String getNumericCPF(String cpf) {
        return cpf == null ? null : cpf.replaceAll("\\D", "");
    }

    /**
     * "12345678909" gives "123.456.789-09". Text that does not hold 11 digits is returned as
     * given.
     */
    public static String getFormattedCPF(String cpf) {
        String digits = getNumericCPF(cpf);
        if (TextUtils.isEmpty(digits) || digits.length() != 11) {
            return cpf;
        }
        return digits.substring(0, 3) + "." + digits.substring(3, 6) + "." + digits.substring(6, 9) + "-" + digits.substring(9);
    }
}
