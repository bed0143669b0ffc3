/*
 * Holds customers and their cards only in this object's maps, guarded by its lock, so all of them
 * are lost when the JVM ends, unlike the real gateway, which keeps them.
 */
package br.com.torvatix.babygram.stubs;

import static br.com.torvatix.babygram.stubs.Backend.obj;
import static br.com.torvatix.babygram.stubs.Backend.s;

import br.com.torvatix.babygram.stubs.StubServers.Req;
import br.com.torvatix.babygram.stubs.StubServers.Res;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Billing stand-in (for the tests and the README's start command) of the payment gateway,
 * https://api.iugu.com/v1, as IuguApiClient calls it: Basic auth, parameters in the query. It
 * keeps customers and their payment methods in memory and answers unpaid: a charge is always
 * refused (success false, LR 05) and an invoice (bank slip) stays pending.
 */
final class Iugu {

    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, JsonArray> methodsOf = new HashMap<>();
    private int invoices;

    synchronized Res handle(Req r) {
        String auth = r.authorization == null || !r.authorization.startsWith("Basic ") ? ""
                : new String(Base64.getDecoder().decode(r.authorization.substring(6).trim()));
        // Any Basic credentials with at least one character before a colon pass, whatever the
        // token, while the real gateway checks the API token and refuses one it does not know.
        if (auth.indexOf(':') < 1) return Res.error(401, "Unauthorized");
        String[] p = r.path.replaceAll("/+$", "").split("/");   // "", "v1", resource, id, "payment_methods", id
        if (p.length < 3 || !p[1].equals("v1")) return Res.error(404, "Not Found");
        JsonObject customer = p.length > 3 ? customers.get(p[3]) : null, method = null;
        JsonArray methods = customer == null ? null : methodsOf.get(p[3]);
        for (int k = 0; p.length > 5 && methods != null && k < methods.size(); k++)
            if (methods.get(k).getAsJsonObject().get("id").getAsString().equals(p[5])) method = methods.get(k).getAsJsonObject();
        if ((p.length > 3 && customer == null) || (p.length > 5 && method == null)) return Res.error(404, "Not Found");
        Map<String, String> q = r.query;

        switch (r.method + " " + p[2] + (p.length > 3 ? "/:id" : "") + (p.length > 4 ? "/" + p[4] : "") + (p.length > 5 ? "/:id" : "")) {
            case "GET customers": {
                String text = q.getOrDefault("query", "").replace("\"", "").trim().toLowerCase();
                JsonArray items = new JsonArray();
                customers.values().stream().filter(c -> (s(c, "email") + " " + s(c, "name")).toLowerCase().contains(text)).forEach(items::add);
                return Res.json(200, obj("totalItems", items.size(), "items", items));
            }
            case "GET customers/:id": return Res.json(200, customer);
            case "POST customers":
            case "PUT customers/:id":
                if (customer == null) {
                    if (Backend.blank(q.get("email"))) return invalid("email", "não pode ficar em branco");
                    customer = obj("id", newId());
                    customers.put(s(customer, "id"), customer);
                    methodsOf.put(s(customer, "id"), new JsonArray());
                }
                for (String key : new String[]{"email", "name", "cpf_cnpj", "cc_emails", "notes", "default_payment_method_id"})
                    if (q.containsKey(key)) customer.addProperty(key, Backend.blank(q.get(key)) ? null : q.get(key));
                return Res.json(200, customer);
            case "GET customers/:id/payment_methods": return Res.json(200, methods);
            case "POST customers/:id/payment_methods": {
                String number = q.getOrDefault("data[number]", "").replaceAll("[ -]", ""), brand = brand(number);
                String error = brand == null ? "número do cartão inválido"
                        : !q.getOrDefault("data[verification_value]", "").matches("\\d{3,4}") ? "código de segurança inválido"
                        : Backend.num(q.get("data[month]"), 0) < 1 || Backend.num(q.get("data[month]"), 0) > 12 ? "validade inválida" : null;
                if (error != null) return invalid("data", error);
                method = obj("id", newId(), "description", q.get("description"), "item_type", q.getOrDefault("item_type", "credit_card"),
                        "data", obj("holder_name", (q.get("data[first_name]") + " " + q.getOrDefault("data[last_name]", "")).trim(),
                                "display_number", "XXXX-XXXX-XXXX-" + number.substring(number.length() - 4), "brand", brand,
                                "month", Backend.num(q.get("data[month]"), 0), "year", Backend.num(q.get("data[year]"), 0)));
                methods.add(method);
                if ("true".equals(q.get("set_as_default")) || s(customer, "default_payment_method_id") == null)
                    customer.add("default_payment_method_id", method.get("id"));
                return Res.json(200, method);
            }
            case "PUT customers/:id/payment_methods/:id":
                if (q.containsKey("description")) method.addProperty("description", q.get("description"));
                return Res.json(200, method);
            case "DELETE customers/:id/payment_methods/:id":
                methods.remove(method);
                if (p[5].equals(s(customer, "default_payment_method_id"))) customer.remove("default_payment_method_id");
                return Res.json(200, method);
            case "POST charge": {
                String id = q.getOrDefault("customer_payment_method_id", "");
                if (id.isEmpty() || methodsOf.values().stream().noneMatch(a -> a.toString().contains("\"" + id + "\"")))
                    return invalid("customer_payment_method_id", "não encontrado");
                // The invoice is built only to give the answer its id and is not stored, and no
                // route here reads an invoice back, whereas the real gateway keeps each invoice it
                // creates; POST invoices below likewise stores nothing.
                JsonObject invoice = invoice(q, new Date());
                if (invoice == null) return invalid("items", "em branco");
                // Billing stand-in: the charge is refused, so nothing is ever paid.
                return Res.json(200, obj("success", false, "message", "Transação negada", "LR", "05", "invoice_id", invoice.get("id")));
            }
            case "POST invoices": {
                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                f.setLenient(false);
                JsonObject invoice = invoice(q, f.parse(q.getOrDefault("due_date", ""), new java.text.ParsePosition(0)));
                return invoice == null ? invalid("due_date", "data, e-mail ou item inválido") : Res.json(200, invoice);
            }
            default:
                return Res.error(404, "Not Found");
        }
    }

    /** A pending invoice for the query's single item, with a bank slip; null without due date, e-mail or item. */
    private JsonObject invoice(Map<String, String> q, Date due) {
        if (due == null || Backend.blank(q.get("email")) || Backend.blank(q.get("items[][description]"))) return null;
        long quantity = Backend.num(q.get("items[][quantity]"), 1), cents = Backend.num(q.get("items[][price_cents]"), 0);
        String barcode = String.format("0019%05d%010d%025d", due.getTime() / 86400000L % 100000, quantity * cents, ++invoices);
        JsonArray items = new JsonArray();
        items.add(obj("description", q.get("items[][description]"), "quantity", quantity, "price_cents", cents));
        return obj("id", newId(), "due_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(due), "status", "pending",
                "email", q.get("email"), "customer_id", q.get("customer_id"), "total_cents", quantity * cents, "items", items,
                "bank_slip", obj("barcode_data", barcode, "digitable_line", barcode.replaceAll("(\\d{5})(?=\\d)", "$1 ")));
    }

    /** The card's brand, or null when the number fails the Luhn check or fits no brand. */
    private static String brand(String number) {
        if (!number.matches("\\d{13,19}")) return null;
        int sum = 0;
        for (int k = number.length() - 1, odd = 0; k >= 0; k--, odd ^= 1) {
            int d = (number.charAt(k) - '0') * (odd + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 != 0 ? null
                : number.matches("(4011|4312|4389|4514|4576|5041|5066|5067|509\\d|6277|6362|6363|650\\d|6516|6550).*") ? "ELO"
                : number.matches("3[47]\\d{13}") ? "AMEX"
                : number.matches("3(0[0-5]|[68]\\d)\\d{11}") ? "DINERS"
                : number.matches("4\\d{12}(\\d{3})?") ? "VISA"
                : number.matches("(5[1-5]|2[2-7])\\d{14}") ? "MASTERCARD" : null;
    }

    private static Res invalid(String field, String message) {
        return Res.json(422, "errors", obj(field, new String[]{message}));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
