/*
 * Wraps calls to the iugu payments REST API. These cover customer lookup by id or e-mail, customer
 * create or update, listing, adding, editing and deleting stored credit cards, and one-off charges
 * and invoices. Each call builds a Basic Authorization header and a list of name-value parameters,
 * hands the URL and parameters to UrlHelper.getUrlWithParams, sends the request through
 * ServerRequest, and parses the JSON reply with the shared Gson instance. Exceptions are printed
 * and turned into a null or false result instead of being thrown. loadOrCreateCustomer chains the
 * lookups and writes the resolved customer id back into the current user info.
 */
package br.com.torvatix.babygram.iugu;

import android.text.TextUtils;
import android.util.Base64;

import br.com.torvatix.babygram.DbManager;
import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.UrlHelper;
import br.com.torvatix.babygram.Model.Mother;
import br.com.torvatix.babygram.ServerRequest;
import br.com.torvatix.babygram.iugu.ApiModel.ChargeItem;
import br.com.torvatix.babygram.iugu.ApiModel.ChargeResult;
import br.com.torvatix.babygram.iugu.ApiModel.CreditCard;
import br.com.torvatix.babygram.iugu.ApiModel.Customer;
import br.com.torvatix.babygram.iugu.ApiModel.Customers;
import br.com.torvatix.babygram.iugu.ApiModel.InvoiceItem;
import br.com.torvatix.babygram.iugu.ApiModel.InvoiceResult;
import br.com.torvatix.babygram.iugu.ApiModel.PaymentMethod;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IuguApiClient
{
   /**
    * Due dates are formatted as two-digit day, two-digit month and four-digit year, separated by
    * slashes. The English locale keeps the digits ASCII whatever the device locale is. This one
    * static instance is shared by every createInvoice call.
    */
   private static SimpleDateFormat dueDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

   /**
    * Builds the header from the token string's bytes in the platform default charset. The bytes
    * are Base64-encoded with NO_WRAP, so no newline lands inside the header, and the word Basic is
    * prefixed.
    */
   private static BasicNameValuePair getAuthorizationHeader()
   {
      String token = "YOUR_IUGU_API_TOKEN:";
      byte[] authEncoded = token.getBytes();
      String base64 = Base64.encodeToString(authEncoded, Base64.NO_WRAP);
      String authString = "Basic " + base64;
      return new BasicNameValuePair("Authorization", authString);
   }

   /**
    * Returns null for an empty id and for any exception. A reply that parses but carries no id is
    * also treated as no customer.
    */
   public static Customer getCustomerById(String customerId)
   {
      Customer customer = null;
      try
      {
         if (!TextUtils.isEmpty(customerId))
         {
            ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
            additionalHeaders.add(getAuthorizationHeader());
            ArrayList<NameValuePair> params = new ArrayList<>();
            Gson gson = Globals.getGsonInstance();
            // The id goes straight into the URL path, and the params list stays empty.
            String url = "https://api.iugu.com/v1/customers/" + customerId;
            String json = ServerRequest.GET(UrlHelper.getUrlWithParams(url, params), additionalHeaders);
            customer = gson.fromJson(json, Customer.class);

            if (customer != null && TextUtils.isEmpty(customer.getId()))
               customer = null;
         }
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return customer;
   }

   /**
    * The e-mail is sent as the query parameter wrapped in literal double-quote characters. An
    * empty e-mail or any exception returns null without a usable list.
    */
   public static Customers getCustomersByEmail(String email)
   {
      Customers customers = null;
      try
      {
         if (!TextUtils.isEmpty(email))
         {
            ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
            additionalHeaders.add(getAuthorizationHeader());
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("query", "\"" + email + "\""));
            Gson gson = Globals.getGsonInstance();
            String url = "https://api.iugu.com/v1/customers/";
            String json = ServerRequest.GET(UrlHelper.getUrlWithParams(url, params), additionalHeaders);
            customers = gson.fromJson(json, Customers.class);
         }
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return customers;
   }

   public static ArrayList<PaymentMethod> getCreditCardsByCustomerId(String customerId)
   {
      ArrayList<PaymentMethod> paymentMethods = null;
      try
      {
         if (!TextUtils.isEmpty(customerId))
         {
            ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
            additionalHeaders.add(getAuthorizationHeader());
            ArrayList<NameValuePair> params = new ArrayList<>();
            Gson gson = Globals.getGsonInstance();
            String url = "https://api.iugu.com/v1/customers/" + customerId + "/payment_methods";
            String json = ServerRequest.GET(UrlHelper.getUrlWithParams(url, params), additionalHeaders);

            // The reply is parsed as a JSON array. The anonymous TypeToken subclass keeps the
            // generic ArrayList<PaymentMethod> type, which a plain class literal loses to erasure.
            TypeToken<ArrayList<PaymentMethod>> typeToken = new TypeToken<ArrayList<PaymentMethod>>()
            {
            };

            paymentMethods = gson.fromJson(json, typeToken.getType());
         }
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return paymentMethods;
   }

   /**
    * Success needs both ids to be non-empty and the DELETE reply to be the text OK, compared
    * ignoring case. A null reply, any other text, or an exception gives false.
    */
   public static boolean deleteCreditCard(String customerId, String paymentMethodId)
   {
      boolean sucess = false;
      try
      {
         if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(paymentMethodId))
         {
            ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
            additionalHeaders.add(getAuthorizationHeader());
            ArrayList<NameValuePair> params = new ArrayList<>();
            String url = "https://api.iugu.com/v1/customers/" + customerId + "/payment_methods/" + paymentMethodId;
            String resultString = ServerRequest.DELETE(UrlHelper.getUrlWithParams(url, params), additionalHeaders);

            if (resultString != null && resultString.equalsIgnoreCase("OK")) sucess = true;
         }
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return sucess;
   }

   /**
    * Uses PUT to the customer's own path when the customer already has an id, and POST to the
    * collection otherwise, in both cases with a null body. The argument must not be null, because
    * its getters run before any guard.
    */
   public static Customer saveCustomer(Customer customer)
   {
      try
      {
         ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
         additionalHeaders.add(getAuthorizationHeader());
         ArrayList<NameValuePair> params = new ArrayList<>();
         params.add(new BasicNameValuePair("email", customer.getEmail()));
         params.add(new BasicNameValuePair("name", customer.getName()));
         params.add(new BasicNameValuePair("cpf_cnpj", customer.getCpf_cnpj()));
         params.add(new BasicNameValuePair("cc_emails", customer.getCc_emails()));
         params.add(new BasicNameValuePair("notes", customer.getNotes()));
         params.add(new BasicNameValuePair("default_payment_method_id", customer.getDefault_payment_method_id()));

         Gson gson = Globals.getGsonInstance();
         String json = "";
         String url = "https://api.iugu.com/v1/customers/";
         if (!TextUtils.isEmpty(customer.getId()))
            json = ServerRequest.PUT(UrlHelper.getUrlWithParams(url + customer.getId(), params), null, additionalHeaders);
         else
            json = ServerRequest.POST(UrlHelper.getUrlWithParams(url, params), null, additionalHeaders);
         customer = gson.fromJson(json, Customer.class);
         // The local variable now holds the parsed reply, so the argument object is not updated. A
         // reply without an id counts as a failed save and returns null.
         return (customer == null || TextUtils.isEmpty(customer.getId()) ? null : customer);
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Resolves the customer in three steps: the stored iugu id, then the last match for the user's
    * e-mail, then a newly created customer. A null currentUserInfo returns null at once.
    */
   public static Customer loadOrCreateCustomer(CurrentUserInfo currentUserInfo)
   {
      Customer customer = null;

      if (currentUserInfo == null)
         return customer;

      // Primeiro verifica pelo ID da IUGU na conta da mãe
      if (!TextUtils.isEmpty(currentUserInfo.getIuguCustomerId()))
         customer = IuguApiClient.getCustomerById(currentUserInfo.getIuguCustomerId());

      // Se não encontrou pega o último registrado com o e-mail
      if (customer == null)
      {
         // When several customers match the e-mail, the last list item is used. With three items,
         // for example, the index is 3 - 1 = 2.
         Customers customers = IuguApiClient.getCustomersByEmail(currentUserInfo.getUserEmail());
         if (customers != null && customers.getItems() != null && customers.getItems().size() > 0)
            customer = customers.getItems().get(customers.getItems().size() - 1);

         // A customer found by e-mail has its id saved to the user info only. The mother record is
         // not touched on this path.
         if (customer != null && !TextUtils.isEmpty(customer.getId()))
         {
            // Atualiza o usuário se tiver um customer válido
            currentUserInfo.setIuguCustomerId(customer.getId());
            Globals.saveCurrentUserInfo();
         }
      }

      // Se ainda não localizou nenhum cliente, cria um novo
      if (customer == null)
      {

         // The name is set only when it is non-empty. The e-mail and CPF are copied as they are,
         // even if empty.
         Customer newCustomer = new Customer();
         newCustomer.setEmail(currentUserInfo.getUserEmail());
         if (!TextUtils.isEmpty(currentUserInfo.getUserName()))
            newCustomer.setName(currentUserInfo.getUserName());
         newCustomer.setCpf_cnpj(currentUserInfo.getCpf());

         customer = IuguApiClient.saveCustomer(newCustomer);

         // A newly created customer's id is written to the mother record and then to the user
         // info. Both updates are skipped when no mother matches the stored mother id, yet the
         // customer is still returned.
         if (customer != null && !TextUtils.isEmpty(customer.getId()))
         {
            Mother mother = DbManager.getMotherById(currentUserInfo.getMotherId());
            if (mother != null)
            {
               // Atualiza a mãe
               mother.setIugu_id(customer.getId());
               DbManager.saveMother(mother, false);

               // Atualiza o usuário
               currentUserInfo.setIuguCustomerId(customer.getId());
               Globals.saveCurrentUserInfo();
            }
         }
      }

      return customer;
   }


   /**
    * Returns null without any request when the customer id is empty or the card is null. A card
    * that already has a payment method id only gets its description updated through PUT; the card
    * number and other card data are sent only when creating.
    */
   public static PaymentMethod createOrUpdatePaymentMethod(String customerId, CreditCard creditCard)
   {
      PaymentMethod paymentMethod = null;

      if (TextUtils.isEmpty(customerId) || creditCard == null)
         return paymentMethod;

      try
      {
         ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
         additionalHeaders.add(getAuthorizationHeader());
         Gson gson = Globals.getGsonInstance();
         String resultString = "";
         ArrayList<NameValuePair> params = new ArrayList<>();
         if (!TextUtils.isEmpty(creditCard.getPaymentMethodId()))
         {
            // An empty description falls back to the fixed credit card label. The create branch
            // below applies the same fallback.
            params.add(new BasicNameValuePair("description",
                  (TextUtils.isEmpty(creditCard.getDescription()) ? "Cartão de Crédito" : creditCard.getDescription())));
            String url = "https://api.iugu.com/v1/customers/" + customerId + "/payment_methods/" + creditCard.getPaymentMethodId();
            resultString = ServerRequest.PUT(UrlHelper.getUrlWithParams(url, params), null, additionalHeaders);
         }
         else
         {
            // Creation stops before the request if the number, first name or verification value is
            // empty, or if the month or year is below 1. The last name is not checked.
            if (TextUtils.isEmpty(creditCard.getNumber()) || TextUtils.isEmpty(creditCard.getFirst_name()) ||
                  TextUtils.isEmpty(creditCard.getVerification_value()) || creditCard.getMonth() < 1 || creditCard.getYear() < 1)
               return paymentMethod;

            params.add(new BasicNameValuePair("description",
                  (TextUtils.isEmpty(creditCard.getDescription()) ? "Cartão de Crédito" : creditCard.getDescription())));
            params.add(new BasicNameValuePair("item_type", "credit_card"));
            // String.valueOf turns the flag into the text true or false.
            params.add(new BasicNameValuePair("set_as_default", String.valueOf(creditCard.isSet_as_default())));
            params.add(new BasicNameValuePair("data[number]", creditCard.getNumber()));
            params.add(new BasicNameValuePair("data[verification_value]", creditCard.getVerification_value()));
            params.add(new BasicNameValuePair("data[first_name]", creditCard.getFirst_name()));
            params.add(new BasicNameValuePair("data[last_name]", creditCard.getLast_name()));
            params.add(new BasicNameValuePair("data[month]", String.valueOf(creditCard.getMonth())));
            params.add(new BasicNameValuePair("data[year]", String.valueOf(creditCard.getYear())));
            String url = "https://api.iugu.com/v1/customers/" + customerId + "/payment_methods";
            resultString = ServerRequest.POST(UrlHelper.getUrlWithParams(url, params), null, additionalHeaders);
         }

         // Both branches parse their reply the same way. A null or empty reply leaves
         // paymentMethod null through Gson.
         paymentMethod = gson.fromJson(resultString, PaymentMethod.class);
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return paymentMethod;
   }

   /**
    * Rejects the call before any request if the e-mail, payment method id or description is empty,
    * the quantity is below 1, or the price in cents is negative. A price of zero cents passes.
    */
   public static ChargeResult createCharge(String customerEmail, String customerPaymentMethodId, ChargeItem item)
   {
      ChargeResult chargeResult = null;
      if (TextUtils.isEmpty(customerEmail) ||
            TextUtils.isEmpty(customerPaymentMethodId) ||
            item == null ||
            TextUtils.isEmpty(item.getDescription()) ||
            item.getQuantity() < 1 ||
            item.getPriceCents() < 0
            )
         return chargeResult;

      try
      {
         ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
         additionalHeaders.add(getAuthorizationHeader());

         ArrayList<NameValuePair> params = new ArrayList<>();
         params.add(new BasicNameValuePair("email", customerEmail));
         params.add(new BasicNameValuePair("customer_payment_method_id", customerPaymentMethodId));
         // The items[][...] keys describe one line item in the bracket form used for array
         // parameters. Each charge here carries exactly one item.
         params.add(new BasicNameValuePair("items[][description]", item.getDescription()));
         params.add(new BasicNameValuePair("items[][quantity]", String.valueOf(item.getQuantity())));
         params.add(new BasicNameValuePair("items[][price_cents]", String.valueOf(item.getPriceCents())));
         Gson gson = Globals.getGsonInstance();
         String resultString = ServerRequest.POST(UrlHelper.getUrlWithParams("https://api.iugu.com/v1/charge/", params), null, additionalHeaders);
         chargeResult = gson.fromJson(resultString, ChargeResult.class);
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return chargeResult;
   }

   public static InvoiceResult createInvoice(String customerEmail, InvoiceItem item)
   {
      InvoiceResult invoiceResult = null;
      // Applies the same checks as createCharge, plus a non-null due date. No payment method id is
      // needed for an invoice.
      if (TextUtils.isEmpty(customerEmail) ||
            item == null ||
            item.getDueDate() == null ||
            TextUtils.isEmpty(item.getDescription()) ||
            item.getQuantity() < 1 ||
            item.getPriceCents() < 0
            )
         return invoiceResult;

      try
      {
         ArrayList<BasicNameValuePair> additionalHeaders = new ArrayList<>();
         additionalHeaders.add(getAuthorizationHeader());

         String dueDateString = "";
         // If formatting throws, the due date is sent as an empty string and the invoice request
         // still goes out.
         try
         {
            dueDateString = dueDateFormatter.format(item.getDueDate());
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }

         ArrayList<NameValuePair> params = new ArrayList<>();
         params.add(new BasicNameValuePair("email", customerEmail));
         params.add(new BasicNameValuePair("due_date", dueDateString));
         // payable_with and customer_id are added only when they are non-empty. The e-mail, due
         // date and item parameters are sent on every request.
         if (!TextUtils.isEmpty(item.getPayable_with()))
            params.add(new BasicNameValuePair("payable_with", item.getPayable_with()));
         if (!TextUtils.isEmpty(item.getCustomerId()))
            params.add(new BasicNameValuePair("customer_id", item.getCustomerId()));
         params.add(new BasicNameValuePair("items[][description]", item.getDescription()));
         params.add(new BasicNameValuePair("items[][quantity]", String.valueOf(item.getQuantity())));
         params.add(new BasicNameValuePair("items[][price_cents]", String.valueOf(item.getPriceCents())));
         Gson gson = Globals.getGsonInstance();
         String resultString = ServerRequest.POST(UrlHelper.getUrlWithParams("https://api.iugu.com/v1/invoices/", params), null, additionalHeaders);
         // A null or empty reply leaves invoiceResult null, the same as a caught exception.
         invoiceResult = gson.fromJson(resultString, InvoiceResult.class);
      }
      catch (JsonSyntaxException jse)
      {
         jse.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return invoiceResult;
   }
}
