/*
 * Wraps one Address under the address field; there is no setter.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Address;

public class AddressResult {

    private Address address;

    public Address getAddress() {
        return address;
    }
}
