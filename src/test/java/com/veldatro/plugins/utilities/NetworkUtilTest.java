/*
 * Runs NetworkUtil against servers started inside each test: the PushServer stub, which the GET
 * request reaches over HTTPS with the pinned certificate, an HttpsServer with a certificate
 * generated on the spot, and a plain HttpServer that serves bytes for a download. Each server is
 * stopped in a finally block, so a failed assertion does not leave it bound to its port. The
 * Robolectric application context is passed wherever NetworkUtil asks for one, including when it
 * builds its SSL socket factory.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.veldatro.stubs.PushServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/** HTTPS GET with the pinned certificate, and a file download. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /**
     * Holds the keystore, the keytool log and the download target; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void getRequestReachesTheServerWithThePinnedCertificate() throws Exception {
        PushServer server = PushServer.start();
        try {
            // The stub's url() is joined directly to "ping?n=1", and the path awaited below is
            // "/ping?n=1", so url() ends with a slash.
            NetworkUtil.sendGetRequestToURL(server.url() + "ping?n=1", app);
            // Waits up to 5000 ms for that exact path and query; a null result would mean the
            // request never arrived.
            assertNotNull(server.awaitRequest("/ping?n=1", 5000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerWithAnotherCertificateIsRefused() throws Exception {
        // A fresh self-signed key pair for 127.0.0.1, made with the JDK's keytool.
        File store = new File(temp.getRoot(), "other.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "other", "-keyalg", "EC", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(new File(temp.getRoot(), "keytool.log")).start();
        // Exit code 0 means the PKCS12 store was written and can be loaded below.
        assertEquals(0, keytool.waitFor());
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the defaults; the server only needs to
        // present its own key.
        ssl.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpsServer other = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Counts requests that reach the handler; it stays 0 when the handshake is refused.
        AtomicInteger requests = new AtomicInteger();
        other.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        other.start();
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(
                    "https://127.0.0.1:" + other.getAddress().getPort() + "/ping").openConnection();
            // Only NetworkUtil's socket factory is set, so a refusal comes from its trust setup.
            connection.setSSLSocketFactory(NetworkUtil.getSSLSocketFactory(app));
            // Opening the input stream connects and runs the TLS handshake, which must throw
            // SSLHandshakeException here.
            connection.getInputStream();
            fail("connected to a server with another certificate");
        } catch (SSLHandshakeException expected) {
            // No request reached the handler, so nothing crossed the refused connection.
            assertEquals(0, requests.get());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            other.stop(0);
        }
    }

    @Test
    public void downloadWritesTheServedBytesToANewFile() throws Exception {
        // Each byte is i * 31 cut to 8 bits, so the content varies and a shifted or reordered copy
        // fails; index 9 gives 279, stored as 23.
        byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/file.bin", exchange -> {
            // Giving the length sends a fixed Content-Length instead of a chunked body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        // The new/dir folders do not exist yet, so the download has to create the parent
        // directories.
        File target = new File(temp.getRoot(), "new/dir/file.bin");
        try {
            assertTrue(NetworkUtil.downloadFileFromURL(
                    "http://127.0.0.1:" + http.getAddress().getPort() + "/file.bin", target.getPath()));
            // Polls the file for up to 5000 ms after the call returns, so the check holds whether
            // the bytes are written before or after that return.
            long end = System.currentTimeMillis() + 5000;
            while (target.length() < body.length && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        } finally {
            http.stop(0);
        }
    }
}
