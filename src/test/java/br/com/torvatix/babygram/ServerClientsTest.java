package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.IuguApiClient;

/** Each server part through the app's own client, with a rule the client relies on. */
public class ServerClientsTest extends AppTestBase {

    @Test
    public void paymentGatewayFindsTheCustomerByEmailInsteadOfMakingASecond() {
        signUp("Gateway Mother");
        CurrentUserInfo info = Globals.getCurrentUserInfo();
        Customer created = IuguApiClient.loadOrCreateCustomer(info);
        assertEquals(created.getId(), DbManager.getMotherById(info.getMotherId()).getIugu_id());

        info.setIuguCustomerId(null);
        assertEquals(created.getId(), IuguApiClient.loadOrCreateCustomer(info).getId());
        assertEquals(1, IuguApiClient.getCustomersByEmail(info.getUserEmail()).getItems().size());
    }
}
