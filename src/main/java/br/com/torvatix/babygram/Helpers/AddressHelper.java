package br.com.torvatix.babygram.Helpers;

import java.util.ArrayList;
import java.util.Arrays;

public class AddressHelper {

    /**
     * The Brazilian states by their two-letter codes (UF), as the postal-code service answers them.
     */
    public static ArrayList<String> getStates() {
        return new ArrayList<>(Arrays.asList(
                "AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA",
                "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO"));
    }
}
