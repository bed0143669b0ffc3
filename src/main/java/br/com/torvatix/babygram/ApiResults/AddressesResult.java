/*
 * Wraps a list of Address; the getter returns that list itself, null if never filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Address;

import java.util.ArrayList;

public class AddressesResult {

    private ArrayList<Address> addresses;

    public ArrayList<Address> getAddresses() {
        return addresses;
    }
}
