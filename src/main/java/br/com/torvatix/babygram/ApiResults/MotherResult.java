/*
 * Wraps one Mother from an answer; null until the field is filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Mother;

public class MotherResult {

    private Mother mother;

    public Mother getMother() {
        return mother;
    }
}
