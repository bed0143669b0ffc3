package br.com.torvatix.babygram.ApiParameters;

/**
 * An id alone, sent as {"id": n}, e.g. each post of a print order.
 */
public class IdKey {

    private int id;

    public IdKey(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
