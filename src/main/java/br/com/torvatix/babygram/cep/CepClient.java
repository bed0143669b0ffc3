/*
 * Looks up a Brazilian postal code through the public ViaCEP JSON service and maps the reply to a
 * CepResult. It returns null when the request or the parsing throws, and also when Gson gets a
 * null or empty reply.
 */
package br.com.torvatix.babygram.cep;

import br.com.torvatix.babygram.Globals;
import br.com.torvatix.babygram.Helpers.UrlHelper;
import br.com.torvatix.babygram.ServerRequest;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CepClient
{
   private static String baseUrl = "http://viacep.com.br/ws/%1$s/json";

   public static CepResult requestAddressDetails(String cep)
   {
      try
      {
         ArrayList<NameValuePair> params = new ArrayList<>();
         // The code is inserted unchanged into the path slot of baseUrl. The params list passed
         // along stays empty.
         String url = String.format(baseUrl, cep);
         String json = ServerRequest.GET(UrlHelper.getUrlWithParams(url, params));
         Gson gson = Globals.getGsonInstance();
         return gson.fromJson(json, CepResult.class);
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

}
