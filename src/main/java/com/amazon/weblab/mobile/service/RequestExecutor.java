package com.amazon.weblab.mobile.service;

import android.net.TrafficStats;
import android.net.Uri;

import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends one HTTPS request built from a RequestParams, retrying on I/O failure. The client
 * identifier is handed to every parsed response.
 */
public class RequestExecutor
{
 public static final Charset UTF8 = Charset.forName("UTF-8");
 public String clientIdentifier;

 /**
  * Extra attempts after the first one. For example, 2 allows up to 3 attempts in total.
  */
 public int maxRetries = 0;

 /**
  * Default constructor for the RequestExecutor class.
  *
  * @param maxNumOfRetries      The max number of retries for each request.
  * @param weblabClientIdentifier The WeblabClientIdentifier for the application, passed to every parsed response
  */
 public RequestExecutor(int maxNumOfRetries, String weblabClientIdentifier) {
  if (maxNumOfRetries < 0) {
   throw new IllegalArgumentException("maxNumOfRetries can't be less than 0.");
  }
  if ((weblabClientIdentifier == null) || weblabClientIdentifier.isEmpty()) {
   throw new IllegalArgumentException("weblabClientIdentifier can't be null nor empty");
  }
  maxRetries = maxNumOfRetries;
  clientIdentifier = weblabClientIdentifier;
 }


 /**
  * Send the request to the Weblab service. The traffic is tagged
  * so that its data usage can be measured.
  *
  * @param basePath The authority to send the request to.
  * @param params   The query parameters, headers and body of the request.
  * @return The response from the Weblab service.
  */
 public WeblabResponse execute(String basePath, RequestParams params)
         throws IOException, MobileWeblabException, RequestTooLongException {
  if (basePath == null || basePath.isEmpty()) {
   throw new IllegalArgumentException("basePath can't be null.");
  }

  HttpURLConnection connection = null;
  Uri.Builder builder = new Uri.Builder();
  builder.scheme("https");
  builder.encodedAuthority(basePath);
  params.addQueryParameters(builder);
  int numOfRequestLine = builder.toString().length();
  // The whole URL string, including scheme and query, must stay under 8190 characters. A longer
  // request fails here, before any connection is opened.
  if (numOfRequestLine >= 8190) {
   throw new RequestTooLongException("Request line too long", numOfRequestLine);
  }

  URL url = new URL(builder.toString());
  // Begin to measure network data usage
  // Get the current thread's TrafficStats tag; restore it at the end
  int oldThreadTag = TrafficStats.getThreadStatsTag();
  // A fixed tag, set on every pass and restored after it, so the traffic of this request can be
  // told apart in data usage stats.
  int weblabThreadTag = 87561;
  int numOfAttempt = 0;
  // Runs at most maxRetries + 1 times. A new connection is opened on every pass.
  while (numOfAttempt <= maxRetries) {
   TrafficStats.setThreadStatsTag(weblabThreadTag);
   connection = (HttpURLConnection) url.openConnection();
   try {
    connection.setRequestProperty("Cache-Control", "no-cache");

    for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
     connection.setRequestProperty(header.getKey(), header.getValue());
    }

    String body = params.getBody();
    if (body != null) {
     byte[] bodyInBytes = body.getBytes(UTF8);
     connection.setDoOutput(true);
     // Enabling output makes HttpURLConnection send a POST. Requests without a body go out as GET.
     connection.getOutputStream().write(bodyInBytes);
    }

    int statusCode = connection.getResponseCode();
    // A 204 gives a response with no assignments and a null TTL.
    if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
     return new WeblabResponse();
    }
    if (statusCode == HttpURLConnection.HTTP_OK) {
     return parseResponse(connection);
    } else if (statusCode == HttpURLConnection.HTTP_REQ_TOO_LONG) {
     // RequestTooLongException and ThrottledException are not IOExceptions, so a 414 or 429 leaves
     // the loop at once without a retry.
     throw new RequestTooLongException("Request too long", numOfRequestLine);
    } else if (statusCode == 429) {
     throw new ThrottledException("Request was throttled");
    } else if ((statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR)
            && (statusCode <= 599)) {
     String errorMsg = connection.getErrorStream() == null ? "Unknown" :
             readStream(connection.getErrorStream());
     throw new ServerErrorException(String.format(
             "Service doesn't respond OK or No Content. " +
                     "Response message: %s. Detail: %s",
             connection.getResponseMessage(), errorMsg));
    } else {
     // Any other status throws IOException, which the catch below retries while attempts remain.
     String errorMsg = connection.getErrorStream() == null ? "Unknown" :
             readStream(connection.getErrorStream());
     throw new IOException(String.format(
             "Service doesn't respond OK or No Content. " +
                     "Response message: %s. Detail: %s",
             connection.getResponseMessage(), errorMsg));
    }
   } catch (ArrayIndexOutOfBoundsException ex) {
    // This is thrown from a catch block, so the IOException handler beside it does not see it and
    // it is never retried.
    throw new IOException("OkHttp client threw an ArrayIndexOutOfBoundsException", ex);
   } catch (IOException ex) {
    // Failures before the last attempt are dropped and the loop tries again. Only the last one
    // reaches the caller.
    if (numOfAttempt >= maxRetries) {
     throw ex;
    }
   } finally {

    // Close all streams and release the connection; errors while closing are ignored.
    if (connection != null) {
     try {
      if (connection.getOutputStream() != null) {
       connection.getOutputStream().close();
      }
     } catch (IOException e) {
     }
     try {
      if (connection.getInputStream() != null) {
       connection.getInputStream().close();
      }
     } catch (IOException ignored) {
     }
     try {
      if (connection.getErrorStream() != null) {
       connection.getErrorStream().close();
      }
     } catch (IOException ignored) {
     }
     connection.disconnect();
    }
    TrafficStats.setThreadStatsTag(oldThreadTag);
   }
   numOfAttempt++;
  }
  throw new IOException("Exceeds max number of retries.");
 }

 /**
  * Reads the whole stream as UTF-8 into one string. The stream is closed even when reading fails.
  */
 public final String readStream(InputStream inputStream) throws IOException {
  StringBuilder stringBuilder = new StringBuilder();
  BufferedReader in = new BufferedReader(new InputStreamReader(
          inputStream, UTF8));
  try {
   char[] buffer = new char[1024];
   int len;
   while ((len = in.read(buffer)) > 0) {
    stringBuilder.append(buffer, 0, len);
   }
  } finally {
   in.close();
  }
  return stringBuilder.toString();
 }

 public final WeblabResponse parseResponse(HttpURLConnection connection) throws IOException {
  // Only called for a 200. WeblabResponse rejects a missing or non-JSON content type and a missing
  // max-age.
  String responseString = readStream(connection.getInputStream());
  return new WeblabResponse(connection.getHeaderFields(), responseString, clientIdentifier);
 }
}
