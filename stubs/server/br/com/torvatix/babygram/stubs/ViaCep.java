package br.com.torvatix.babygram.stubs;

import br.com.torvatix.babygram.stubs.StubServers.Req;
import br.com.torvatix.babygram.stubs.StubServers.Res;

import com.google.gson.JsonObject;

/**
 * Replacement, for the tests and the README's start command, of the postal-code service
 * (http://viacep.com.br/ws/{cep}/json) as CepClient and AddressFragment read it: it looks the
 * CEP up in stubs/data/cep.json (keyed by its 8 digits) and answers {"erro": true} for one it
 * lacks, and 400 for a CEP that is not 8 digits.
 */
final class ViaCep {

    private final JsonObject addresses;

    ViaCep(JsonObject addresses) {
        this.addresses = addresses;
    }

    Res handle(Req r) {
        String[] p = r.path.replaceAll("/+$", "").split("/");   // "", "ws", cep, "json"
        if (!r.method.equals("GET") || p.length != 4 || !p[1].equals("ws") || !p[3].equals("json"))
            return Res.error(404, "Not Found");
        String cep = p[2].replace("-", "");
        if (!cep.matches("\\d{8}")) return Res.error(400, "CEP must have 8 digits");
        JsonObject address = addresses.getAsJsonObject(cep);
        return address != null ? Res.json(200, address) : Res.json(200, "erro", true);
    }
}
