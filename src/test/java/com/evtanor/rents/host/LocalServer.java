package com.evtanor.rents.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The network as the tests have it: the hosts the app names resolve to this machine (see the
 * hosts file in the test resources), where this server answers http on port 80 and https on port
 * 443 with a certificate the test JVM trusts. Each answer is set by a test; anything else is 404.
 */
public final class LocalServer {
    private static final Map<String, byte[]> BODIES = new ConcurrentHashMap<String, byte[]>();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
    private static boolean started;

    /** Starts the server once, and forgets every answer and request of an earlier test. */
    public static synchronized void reset() throws Exception {
        BODIES.clear();
        REQUESTS.clear();
        if (started)
            return;
        // Where the hosts file points the app's hosts.
        InetAddress here = InetAddress.getByName("www.rental.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(here, 80), 0);
        http.createContext("/", LocalServer::answer);
        http.start();

        SSLContext ssl = sslContext();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", LocalServer::answer);
        https.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        started = true;
    }

    /** Answers GET url (scheme and host included, e.g. "http://www.rental.example/rss1.xml"). */
    public static void serve(String url, byte[] body) {
        BODIES.put(url, body);
    }

    public static void serve(String url, String body) {
        serve(url, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The urls asked for so far, in order. */
    public static List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException {
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://";
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String url = scheme + host + exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        REQUESTS.add(url);
        byte[] body = BODIES.get(url);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** A self-signed certificate for the hosts the app names, made with the JDK's keytool. */
    private static SSLContext sslContext() throws Exception {
        File store = new File("target/localserver.p12");
        if (!store.exists()) {
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "local", "-keyalg", "RSA",
                    "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,dns:www.rental.example,dns:www.stores-feed.example")
                    .inheritIO().start();
            if (process.waitFor() != 0)
                throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        keys.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }
}
