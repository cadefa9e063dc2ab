// Stand-in for the three https servers that CatappultBilling calls, none reachable here: the game's product
// list (served from stubs/catappultProducts.json), the payment service's transaction records (every one
// answered unpaid: no items) and a log sink. One HTTPS server on 127.0.0.1:443; the hosts file stubs/hosts
// points the three names at it, and the key store target/standin.jks, made by keytool at build time, is both
// served and trusted. Surefire's argLine sets those and the key store's password (standin.pass).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HttpsStandIn {
    public static final String PRODUCTS = "/static/catappult/catappultProducts.json";
    public static final String TRANSACTIONS = "/broker/8.20200101/transactions";

    private static HttpsServer server;

    private HttpsStandIn() {
    }

    /** Starts the server once for this process and returns it. */
    public static synchronized HttpsServer start() throws Exception {
        if (server == null) {
            char[] password = System.getProperty("standin.pass").toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File("target/standin.jks"), password), password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext(PRODUCTS, exchange -> send(exchange, Files.readAllBytes(Paths.get("stubs/catappultProducts.json"))));
            server.createContext(TRANSACTIONS, HttpsStandIn::unpaid);
            server.createContext("/", exchange -> send(exchange, new byte[0]));
            server.start();
        }
        return server;
    }

    public static void unpaid(HttpExchange exchange) throws IOException {
        send(exchange, "{\"items\":[]}".getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
