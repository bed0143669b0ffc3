package br.com.torvatix.babygram.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement servers for the tests and the README's start command (not part of the app), reached
 * through stubs/hosts (-Djdk.net.hosts.file) and the build's certificate (-Djavax.net.ssl.trustStore,
 * also the HTTPS key store). HTTP on 127.0.0.1:80 and HTTPS on :443 tell the hosts apart by the Host
 * header: Backend, Iugu (api.iugu.com) and ViaCep (viacep.com.br). The backend takes an auth_token
 * only over HTTPS. {@link #start()} starts them once per JVM (a system property guards it:
 * Robolectric may load this class once per sandbox), on daemon threads that end with the JVM.
 */
public final class StubServers {

    static final Gson GSON = new Gson();

    public static void start() {
        synchronized (System.getProperties()) {
            if (Boolean.getBoolean("babygram.stubs.started")) return;
            FutureTask<Void> task = new FutureTask<>(() -> {
                serve();
                return null;
            });
            Thread starter = new Thread(task);   // servers started from a daemon thread get daemon dispatchers
            starter.setDaemon(true);
            starter.start();
            try {
                task.get();
            } catch (Exception e) {
                throw new IllegalStateException("stub servers did not start", e);
            }
            System.setProperty("babygram.stubs.started", "true");
        }
    }

    private static void serve() throws Exception {
        String dir = System.getProperty("babygram.stubs.dir", "stubs");
        Backend backend = new Backend(read(dir + "/data/backend.json"));
        Iugu iugu = new Iugu();
        ViaCep viaCep = new ViaCep(read(dir + "/data/cep.json"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore", "target/stubs/stubs.p12")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // The JDK's TLS tables are built once per JVM from the EC parameters of the first security provider, and
        // Robolectric's Conscrypt (put first for each test) cannot give the binary curves': build them without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", ex -> {
                Res res;
                try {
                    Req r = new Req(ex);
                    res = r.host.equals("api.iugu.com") ? iugu.handle(r) : r.host.equals("viacep.com.br") ? viaCep.handle(r)
                            : r.host.matches("api\\.babyphotos\\.example|www\\.api-host\\.example")
                            ? (r.secure || !r.query.containsKey("auth_token") ? backend.handle(r) : Res.error(403, "auth_token over plain HTTP"))
                            : Res.error(404, "unknown host " + r.host);
                } catch (Exception e) {
                    e.printStackTrace();
                    res = Res.error(500, String.valueOf(e));
                }
                res.send(ex);
            });
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private static JsonObject read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), UTF_8)).getAsJsonObject();
    }

    /** A request: method, host (no port), path, decoded query, Authorization, body, and whether it came over TLS. */
    static final class Req {
        final String method, host, path, authorization;
        final boolean secure;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            secure = ex instanceof HttpsExchange;
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!pair.isEmpty()) query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            body = ex.getRequestBody().readAllBytes();
        }

        boolean isJson() {
            return new String(body, UTF_8).trim().startsWith("{");
        }

        /** The body as a JSON object; an empty or non-JSON body gives an empty object. */
        JsonObject json() {
            return isJson() ? JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject() : new JsonObject();
        }
    }

    /** An answer: status, content type and body. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** JSON on one line with non-ASCII escaped: the app reads bodies line by line in its default charset. */
        static Res json(int status, JsonElement value) {
            StringBuilder sb = new StringBuilder();
            for (char c : GSON.toJson(value).toCharArray()) sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
            return new Res(status, "application/json; charset=utf-8", sb.toString().getBytes(UTF_8));
        }

        static Res json(int status, String key, Object value) {
            return json(status, Backend.obj(key, value));
        }

        static Res error(int status, String message) {
            return json(status, "errors", message);
        }

        static Res empty(int status) {
            return new Res(status, null, null);
        }

        void send(HttpExchange ex) throws IOException {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        }
    }
}
