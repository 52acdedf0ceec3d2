/*
 * Exchanges an authorization code for tokens in one blocking HTTPS call. submit runs preExecute,
 * which builds the client, then the user agent, form parameters and headers in that order.
 * executeRequest then posts the form to getRequestUrl, and postExecute parses the reply into
 * tokenResponse, which submit returns. setSocketTimeout must come before submit, since
 * initializeHttp reads socketTimeout when it builds the client.
 */
package com.amazon.identity.auth.device.endpoint;

import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.map.device.utils.MAPVersionInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * The OAuth2 code-for-token request (grant type authorization_code), posted over HTTPS to the app's
 * registered exchange host.
 */
public class CodeForTokenRequest implements APTokenRequest {
    public final String code;
    public final String redirectUri;
    public final AppInfo appInfo;
    public final String deviceType;
    /**
     * Read once by initializeHttp; if left at 0, Apache HttpClient treats the socket timeout as
     * infinite.
     */
    public int socketTimeout;
    public CloseableHttpClient httpClient;
    public String userAgent;
    public List<NameValuePair> postParameters;
    public Header[] headers;
    public CodeForTokenResponse tokenResponse;

    public CodeForTokenRequest(final String code, final String redirectUri, final AppInfo appInfo,
            final String deviceType) {
        this.code = code;
        this.redirectUri = redirectUri;
        this.appInfo = appInfo;
        this.deviceType = deviceType;
    }

    @Override
    public void preExecute() throws AuthError {
        // Headers read userAgent, so initializeUserAgent must run before initializeHeaders.
        initializeHttp();
        initializeUserAgent();
        initializePostParams();
        initializeHeaders();
    }

    @Override
    public CodeForTokenResponse submit() throws AuthError {
        preExecute();
        final HttpResponse response;
        try {
            // ClientProtocolException extends IOException, so protocol and network failures alike
            // become an AuthError here.
            response = executeRequest();
        } catch (final IOException e) {
            throw new AuthError("Token exchange failed: " + e.getMessage(), e, AuthError.ERROR_TYPE.ERROR_UNKNOWN);
        }
        postExecute(response);
        return tokenResponse;
    }

    @Override
    public HttpResponse executeRequest() throws ClientProtocolException, IOException {
        // Only the https scheme is registered with the connection manager, so the URL must stay
        // https.
        final RequestBuilder request = RequestBuilder.create(getVerbAsString()).setUri(getRequestUrl());
        for (final Header header : getHeaders()) {
            request.addHeader(header);
        }
        // The form body is URL-encoded in UTF-8, as in
        // grant_type=authorization_code&code=…&client_id=…&redirect_uri=….
        request.setEntity(new UrlEncodedFormEntity(getPostParameters(), StandardCharsets.UTF_8));
        return httpClient.execute(request.build());
    }

    @Override
    public void postExecute(final HttpResponse response) throws AuthError {
        // tokenResponse is set before parse, so it holds the response even when parse throws.
        tokenResponse = new CodeForTokenResponse(response);
        tokenResponse.parse();
    }

    /**
     * A client on the process's default TLS context, with the socket timeout set. Its connections
     * are opened by TlsSocketFactory: Android's framework holds its own copies of httpclient's TLS
     * socket factory classes, which take the library's place at run time.
     */
    @Override
    public void initializeHttp() {
        httpClient = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create().register("https", new TlsSocketFactory()).build()))
                .setDefaultRequestConfig(RequestConfig.custom().setSocketTimeout(socketTimeout).build()).build();
    }

    /**
     * Opens a TLS connection with the process's default context, checking the server's name as
     * HTTPS does.
     */
    public static final class TlsSocketFactory implements ConnectionSocketFactory {
        @Override
        public Socket createSocket(final HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host,
                final InetSocketAddress remoteAddress, final InetSocketAddress localAddress, final HttpContext context)
                throws IOException {
            // Binds to a local address only when the connection manager supplies one.
            if (localAddress != null) {
                socket.bind(localAddress);
            }
            // The plain TCP connection is made first, within the connect timeout, and TLS is then
            // layered over it.
            socket.connect(remoteAddress, connectTimeout);
            final SSLSocket tls;
            try {
                // Passing the host name gives TLS the name to send and to check. autoClose true
                // makes closing the TLS socket close the TCP socket too.
                tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(socket, host.getHostName(),
                        remoteAddress.getPort(), true);
            } catch (final NoSuchAlgorithmException e) {
                // Closes the already connected socket, which would otherwise stay open when no
                // default context exists.
                socket.close();
                throw new IOException("No TLS context", e);
            }
            final SSLParameters parameters = tls.getSSLParameters();
            // HTTPS identification makes the handshake fail unless the certificate matches the
            // host name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // Handshaking here makes certificate and protocol failures surface as an IOException
            // from connectSocket rather than on the first write.
            tls.startHandshake();
            return tls;
        }
    }

    @Override
    public void initializeUserAgent() {
        // Joins the version constants and the device type, in the form name/version (deviceType).
        userAgent = MAPVersionInfo.LWA_VERSION_NAME + "/" + MAPVersionInfo.LWA_VERSION + " (" + deviceType + ")";
    }

    @Override
    public void initializePostParams() {
        postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("grant_type", "authorization_code"));
        postParameters.add(new BasicNameValuePair("code", code));
        postParameters.add(new BasicNameValuePair("client_id", appInfo.clientId));
        postParameters.add(new BasicNameValuePair("redirect_uri", redirectUri));
    }

    @Override
    public void initializeHeaders() {
        headers = new Header[] {new BasicHeader("User-Agent", userAgent), new BasicHeader("Accept", "application/json")};
    }

    @Override
    public List<NameValuePair> getPostParameters() {
        return postParameters;
    }

    @Override
    public Header[] getHeaders() {
        return headers;
    }

    @Override
    public String getVerbAsString() {
        return "POST";
    }

    /**
     * The registered exchange host, with its port when it names one.
     */
    @Override
    public String getHost(final Bundle bundle) {
        // The bundle is ignored; getPort and getDomain call this with null.
        return appInfo.exchangeHost;
    }

    @Override
    public void setSocketTimeout(final int timeout) {
        socketTimeout = timeout;
    }

    @Override
    public int getPort() {
        // Uri gives -1 when the host names no port, which falls back to 443; "example.net:8443"
        // gives 8443.
        final int port = Uri.parse("https://" + getHost(null)).getPort();
        return port == -1 ? 443 : port;
    }

    @Override
    public String getDomain() {
        return Uri.parse("https://" + getHost(null)).getHost();
    }

    @Override
    public String getRequestUrl() {
        return "https://" + getDomain() + ":" + getPort() + "/token";
    }
}
