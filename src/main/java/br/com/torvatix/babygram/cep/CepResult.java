package br.com.torvatix.babygram.cep;

/**
 * The postal-code service's answer: street (logradouro), neighbourhood (bairro), city (localidade) and state (uf).
 * An unknown code is answered with {"erro": true}: erro is set and every other field is null.
 */
public class CepResult
{
   private String logradouro;
   private String bairro;
   private String localidade;
   private String uf;
   private boolean erro;

   public String getLogradouro()
   {
      return logradouro;
   }

   public String getBairro()
   {
      return bairro;
   }

   public String getLocalidade()
   {
      return localidade;
   }

   public String getUf()
   {
      return uf;
   }

   public boolean isErro()
   {
      return erro;
   }
}
