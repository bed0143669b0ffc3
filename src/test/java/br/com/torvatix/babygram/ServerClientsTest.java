package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.LoginHelper;
import br.com.torvatix.babygram.Model.Kid;
import br.com.torvatix.babygram.Model.User;
import br.com.torvatix.babygram.cep.CepClient;
import br.com.torvatix.babygram.cep.CepResult;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.IuguApiClient;

/** Each server part through the app's own client, with a rule the client relies on. */
public class ServerClientsTest extends AppTestBase {

    private static List<Integer> kidIds(int motherId) {
        List<Integer> ids = new ArrayList<>();
        for (Kid kid : DbManager.getKidsByMotherId(motherId)) ids.add(kid.getId());
        return ids;
    }

    @Test
    public void backendOverHttpForgetsADeletedKid() {
        signUp("Http Mother");
        int motherId = Globals.getCurrentUserInfo().getMotherId();
        Kid kid = new Kid();
        kid.setName("Ana");
        kid.setGender("F");
        kid.setMother_id(motherId);
        int kidId = DbManager.saveKid(kid, false).getId();
        assertTrue(kidIds(motherId).contains(kidId));

        assertTrue(DbManager.deleteKidAsync(kidId));
        assertFalse(kidIds(motherId).contains(kidId));
    }

    @Test
    public void backendOverHttpsSignsInTheAccountOfTheCredentialsInPlaceOfTheSessionsOne() {
        User first = signUp("Https First");
        int firstMotherId = Globals.getCurrentUserInfo().getMotherId();
        signUp("Https Second");

        assertTrue(LoginHelper.authenticateUserByCredentials(first.getEmail(), first.getPassword()));
        CurrentUserInfo session = Globals.getCurrentUserInfo();
        assertEquals(first.getId(), session.getUserId());
        assertEquals(first.getAuthentication_token(), session.getUserToken());
        assertEquals(firstMotherId, session.getMotherId());
    }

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

    @Test
    public void postalCodeServiceGivesTheAddressOfAKnownCepOnly() {
        CepResult known = CepClient.requestAddressDetails("01001000");
        assertEquals("Praça da Sé", known.getLogradouro());
        assertEquals("São Paulo", known.getLocalidade());
        assertEquals("SP", known.getUf());

        assertNull(CepClient.requestAddressDetails("99999999").getLogradouro());
    }
}
