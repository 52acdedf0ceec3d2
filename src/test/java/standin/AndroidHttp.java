package standin;

import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Host support for runs: Android's HttpURLConnection is OkHttp's. The JVM's own behaves otherwise
 * (header names case-sensitive, a finished request sent again when its streams are asked for), so
 * runs make OkHttp's the process's URL handler, with the LocalTls identity trusted.
 */
public final class AndroidHttp {
    private static boolean installed;

    private AndroidHttp() {
    }

    public static synchronized void install() throws Exception {
        if (!installed) {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init((KeyStore) null);
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(LocalTls.context().getSocketFactory(), (X509TrustManager) trust.getTrustManagers()[0])
                    .build();
            URL.setURLStreamHandlerFactory(new OkUrlFactory(client));
            installed = true;
        }
    }
}
