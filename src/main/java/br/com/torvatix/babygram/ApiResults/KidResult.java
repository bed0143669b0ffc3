/*
 * Wraps one Kid from an answer; null until the field is filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Kid;

public class KidResult {

    private Kid kid;

    public Kid getKid() {
        return kid;
    }
}
