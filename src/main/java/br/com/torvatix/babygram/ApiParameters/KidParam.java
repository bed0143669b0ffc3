/*
 * Carries a single kid id as a mutable bean for an API request or response body.
 */
package br.com.torvatix.babygram.ApiParameters;

public class KidParam {

    private int kid_id;

    public int getKid_id() {
        return kid_id;
    }

    public void setKid_id(int kid_id) {
        this.kid_id = kid_id;
    }

}
