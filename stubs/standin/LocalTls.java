/*
 * Stand-in support, not part of the SDK: the TLS identity of the local stand-in servers. It makes a
 * self-signed certificate for localhost with the JDK's keytool, once per process, and makes the
 * process trust it, so the SDK's HTTPS clients reach the stand-ins as they would the real hosts.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalTls {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static SSLContext context;

    private LocalTls() {
    }

    /** The server and client context, also made the process default. */
    public static synchronized SSLContext context() throws Exception {
        if (context == null) {
            File store = new File(Files.createTempDirectory("standin-tls").toFile(), "localhost.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(System.err);
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make the localhost certificate");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            SSLContext.setDefault(tls);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            context = tls;
        }
        return context;
    }
}
