package com.veldatro.plugins.utilities;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Extends RGPluginsLog so its logging methods can be called unqualified.
 */
public final class NetworkUtil extends RGPluginsLog {

    /**
     * @param mApplicationContext- Context of current activity
     * @param mURL                 - URL to which the GET request has to be sent
     */
    public static void sendGetRequestToURL(final String mURL, final Context mApplicationContext) {
        importantLog("NetworkUtil->sendGetRequestToURL->>Request Url: " + mURL);
        new Thread(new Runnable() {
            public void run() {
                HttpsURLConnection urlConnection = null;
                BufferedInputStream in = null;
                try {

                    urlConnection = (HttpsURLConnection) new URL(mURL).openConnection();
                    // If getSSLSocketFactory returned null, setSSLSocketFactory throws and the
                    // request is dropped through the catch.
                    urlConnection.setSSLSocketFactory(getSSLSocketFactory(mApplicationContext));

                    in = new BufferedInputStream(urlConnection.getInputStream());
                    String response = Util.readDataFromInputStream(in);
                    d("RG_Utils->", "Server Response: " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    Util.closeStream(in);
                }
            }
        }).start();
    }

    /**
     * @param mFileURL:     FileUrl from where the file has to be downloaded
     * @param mDestination: Destination Path where the file has to be downloaded
     * @return : always true; the download runs in the background
     */
    public static boolean downloadFileFromURL(final String mFileURL, final String mDestination) {
        AsyncTask.execute(new Runnable() {
            public void run() {
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    Util.createFile(mDestination);
                    output = new FileOutputStream(mDestination);
                    URL url = new URL(mFileURL);
                    input = url.openStream();
                    byte[] buf = new byte[4096];
                    int n;
                    // Stops on 0 as well as on -1. The loop relies on read never returning 0 for a
                    // non-empty buffer.
                    while ((n = input.read(buf)) > 0) {
                        output.write(buf, 0, n);
                    }

                } catch (IOException e) {
                    System.err.printf("Failed while reading bytes from");
                    e.printStackTrace();
                } finally {
                    Util.closeStream(input);
                    Util.closeStream(output);
                }
            }
        });

        return true;
    }

    /**
     * Gets ssl socket factory trusting the bundled certificate. Used for HTTPS requests
     *
     * @param mApplicationContext the activity context
     * @return the ssl socket factory, or null on failure
     */
    public static SSLSocketFactory getSSLSocketFactory(Context mApplicationContext) {
        SSLSocketFactory sslSocketFactory = null;
        try {

            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(mApplicationContext.getAssets().open("veldatro.crt"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory keystore that is then filled with the
            // single certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = context.getSocketFactory();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return sslSocketFactory;
    }

}
