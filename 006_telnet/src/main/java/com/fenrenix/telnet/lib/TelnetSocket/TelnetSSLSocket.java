/*
 * Opens a TLS socket to a host and port whose server certificate is checked by
 * OS2200X509TrustManager against a per-user key store file. openSSL loads or creates that store,
 * builds a TLS context around the trust manager, limits the socket to TLS protocol versions and
 * completes the handshake before returning.
 */
package com.fenrenix.telnet.lib.TelnetSocket;

import com.fenrenix.telnet.lib.hostaccount.HostAccount;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class TelnetSSLSocket {

    private KeyStore keystore;
    String storePath;
    static final String storePassword = "";
    public static final String storeFile = "ec2200certs";

    private String host;
    private int port;

    private SSLSocket sslSocket;

    public TelnetSSLSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public Socket openSSL() throws Exception {

        keystore = null;
        SSLContext context = null;

        /** Setup the trust store for trust management */
        storePath = HostAccount.PrivateUserPath() + storeFile;
        keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        File storeFileObject = new File(storePath);
        // The file is created if missing, and a zero-length file is treated as a new, empty key
        // store rather than loaded.
        if (!storeFileObject.exists())
            storeFileObject.createNewFile();
        if (storeFileObject.length() > 0) {
            System.setProperty("javax.net.ssl.trustStore", storePath);
            System.setProperty("javax.net.ssl.trustStorePassword", storePassword);
            char[] passwordChars = storePassword.toCharArray();
            FileInputStream openStream = new FileInputStream(storeFileObject);
            keystore.load(openStream, passwordChars);
            openStream.close();
        } else {
            // Loading with a null parameter initializes an empty key store into which an accepted
            // certificate can later be stored.
            keystore.load(null);
        }

        /**
         * Untrusted certificates are shown to the user, who may accept and store them
         */
        TrustManager[] tm = new TrustManager[1];
        tm[0] = new OS2200X509TrustManager(keystore, storePath, storePassword);
        context = SSLContext.getInstance("TLS");
        context.init(null, tm, null);

        sslSocket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
        sslSocket.setEnabledProtocols(tlsProtocols(sslSocket.getSupportedProtocols()));
        // The handshake runs here, so any certificate prompt or rejection happens inside openSSL
        // rather than on the first read.
        sslSocket.startHandshake();
        return sslSocket;
    }

    /**
     * Keeps the supported names that start with TLSv, in their order; for example SSLv3, TLSv1.2,
     * TLSv1.3 gives TLSv1.2, TLSv1.3.
     */
    private static String[] tlsProtocols(String[] supported) {
        List<String> protocols = new ArrayList<String>();
        for (String protocol : supported) {
            if (protocol.startsWith("TLSv"))
                protocols.add(protocol);
        }
        return protocols.toArray(new String[protocols.size()]);
    }
}
